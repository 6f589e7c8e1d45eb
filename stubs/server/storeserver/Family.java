package storeserver;

/**
 * Part of the servers' replacement (tests and the start only): one service family of the app's
 * servers. It looks at the call's host and path and answers, computing the answer from its data
 * and from what the app sent, or returns null when the call is not its own. A family is added to
 * the server with one line in StoreServer.register.
 */
public interface Family {
    Reply serve(Call call) throws Exception;
}
