/*
 * Reacts to the camera connection's events. On connect it requests a session token, marks the
 * camera as connected and starts the heartbeat. On close it stops the heartbeat. Each received
 * string is first checked for a token and then passed to JsonParseUtil for dispatch.
 */
package com.renvevel.dvrPublic.amba;

import com.renvevel.dvrPublic.manager.CameraManager;
import com.renvevel.dvrPublic.util.LogUtil;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * Handler implementation class
 *
 */
public class CommandHandler extends SimpleChannelHandler {
    private static final String TAG = "CommandHandler";

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        LogUtil.d(TAG, "ChannelConnected!");
        AmbaClient.startToken();
        CameraManager.setConnection(true);
        AmbaClient.openHeartBeat();
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx, e);
        AmbaClient.closeHeartBeat();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        super.messageReceived(ctx, e);
        String message = e.getMessage().toString();
        // Token extraction runs on the raw received string, before jsonParseAllData joins
        // fragments in its buffer.
        AmbaClient.initToken(message);
        JsonParseUtil.jsonParseAllData(message);
    }
}
