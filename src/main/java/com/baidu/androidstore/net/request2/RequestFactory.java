/*
 * Builds plain or signed requesters. When a Registrar is given, each new one is added to it as a
 * Releasable; with a null registrar the requester is returned unregistered.
 */
package com.baidu.androidstore.net.request2;

import com.baidu.androidstore.lifecycle.Registrar;

public class RequestFactory {

    public static Request createRequester(Registrar registrar) {
        Requester requester = new Requester();
        if (registrar != null) {
            registrar.add(requester);
        }
        return requester;
    }

    public static Request createSignedRequester(Registrar registrar) {
        SignedRequester requester = new SignedRequester();
        if (registrar != null) {
            registrar.add(requester);
        }
        return requester;
    }
}
