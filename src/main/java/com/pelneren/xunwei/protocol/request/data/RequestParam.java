/*
 * Extends the empty HttpParam with five string fields: client_ver, os, os_ver, did and ts. The
 * fields have package access, so after construction only code in this package can read them.
 */
package com.pelneren.xunwei.protocol.request.data;

public class RequestParam extends HttpParam{

    String client_ver;
    String os;
    String os_ver;
    String did;
    String ts;

    public RequestParam(String client_ver, String os, String os_ver, String did, String ts) {
        this.client_ver = client_ver;
        this.os = os;
        this.os_ver = os_ver;
        this.did = did;
        this.ts = ts;
    }
}
