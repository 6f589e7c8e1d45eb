// Stand-in for the "alcedo" accelerator's socket (com.draletro.org.apache.socket), which no
// registry serves: a TCP socket (type 0), or, made with a local path, a socket to the
// accelerator's local server (type 1) whose stream goes through an Android LocalSocket.
package com.draletro.org.apache.socket;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class LightSocket extends Socket {
    public final int type;
    public final String localPath;
    public final LocalSocket localSocket;

    public LightSocket() {
        this.type = 0;
        this.localPath = null;
        this.localSocket = null;
    }

    public LightSocket(String localPath) {
        this.type = 1;
        this.localPath = localPath;
        this.localSocket = new LocalSocket();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return type == 1 ? localSocket.getInputStream() : super.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return type == 1 ? localSocket.getOutputStream() : super.getOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        if (type == 1) {
            localSocket.close();
        }
        super.close();
    }
}
