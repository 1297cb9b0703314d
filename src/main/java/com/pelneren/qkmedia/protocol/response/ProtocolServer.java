/*
 * Receives messages the server pushes over UDP and turns two known command pairs into app-wide
 * broadcasts. It reads cmd and subCmd from the raw bytes, then builds and parses the matching
 * message object. It sends that object as the "data" extra; any other pair is dropped.
 */
package com.pelneren.qkmedia.protocol.response;

import android.content.Context;
import android.content.Intent;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.RequestErrorCode;
import com.pelneren.qkmedia.protocol.UdpProtocol;

public class ProtocolServer implements UdpProtocol.OnUdpProtocolListener{
    final String TAG = ProtocolServer.class.getSimpleName();

    Context mCtx;

    public ProtocolServer(Context context) {
        super();
        this.mCtx = context;
    }

    @Override
    public void onUdpRequestRecv(byte[] data, int length) {
        int cmd = ProtocolHead.getCmdFromData(data);
        int subCmd = ProtocolHead.getSubCmdFromData(data);

        // cmd 10 with subCmd 6 becomes a "user_offline" broadcast; cmd 1 with subCmd 5 becomes
        // "server_will_close".
        if (cmd == 10 && subCmd == 6) {
            ResponseUserOffline  rsp = ResponseUserOffline.getInstance(data);
            // The broadcast goes out even if the checksum fails; receivers then see error -1 in
            // the extra.
            rsp.parse();
            Logger.d(TAG, "log_protocol","踢用户下线 data={}", rsp.toString());

            Intent intent = new Intent("user_offline");
            intent.putExtra("data", rsp);
            mCtx.sendBroadcast(intent);
        } else if ( cmd == 1 && subCmd == 5){
            Logger.d(TAG, "log_account", "server will close");
            Intent intent = new Intent("server_will_close");
            
            RequestServerWillClose rsp = RequestServerWillClose.getInstance(data);
            rsp.parse();
            
            intent.putExtra("data", rsp);
            mCtx.sendBroadcast(intent);
        }
    }

    @Override
    public void onUdpResponseRecv(RequestErrorCode errorCode, byte[] data, int length) {
    }

}
