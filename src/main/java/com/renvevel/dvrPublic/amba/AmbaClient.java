/*
 * Keeps one TCP connection to the camera as static state shared by every caller, using a Netty
 * client that sends and receives plain strings. Call init first to build the bootstrap, then
 * connect, which opens the socket on a background thread. Once connected, CommandHandler calls
 * startToken and openHeartBeat. Replies flow back through CommandHandler into initToken and
 * JsonParseUtil. sendCommand is the single write path, and it does nothing until the connect
 * thread has stored mFuture.
 */
package com.renvevel.dvrPublic.amba;

import com.renvevel.dvrPublic.manager.CameraManager;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.LogUtil;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;

public class AmbaClient {
    private static final String TAG = "AmbaClient";
    /**
     * Assigned only by the constructor, so connect would dereference null if init had not run
     * first.
     */
    public static ClientBootstrap mBootstrap;
    private static AmbaClient mAmbaClient;
    /**
     * Null until the connect thread runs after its 500 ms delay, which is why every sender checks
     * it before use.
     */
    private static ChannelFuture mFuture;
    private static Timer mHeartTimer;

    public AmbaClient() {
        // The two cached pools serve as the NIO boss and worker executors of the channel factory.
        mBootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));
        // Netty asks this factory for a pipeline per channel, so each connection gets a fresh
        // CommandHandler. Inbound bytes pass the decoder and then the handler, and outbound
        // strings pass the encoder.
        mBootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                ChannelPipeline pipeline = Channels.pipeline();
                pipeline.addLast("decoder", new StringDecoder());
                pipeline.addLast("encoder", new StringEncoder());
                pipeline.addLast("handler", new CommandHandler());
                return pipeline;
            }
        });
    }

    /**
     * Only the first call builds the instance, so the bootstrap is not replaced on later calls.
     */
    public static void init() {
        if (mAmbaClient == null) {
            mAmbaClient = new AmbaClient();
        }
    }

    /**
     * A token is stored only while none is held. JsonParseToken returns null for any reply other
     * than the session start, so other messages leave the slot empty until that reply arrives.
     */
    public static void initToken(String string) {
        if (CameraManager.getToken() == null)
            CameraManager.setToken(JsonParseUtil.JsonParseToken(string));
    }

    /**
     * 连接设备
     */
    public static void connect() {
        // Runs on a new thread so the caller returns at once; mFuture is filled in later.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "ConnectIp connect 开启连接");
                // connect returns a future without waiting; CommandHandler.channelConnected runs
                // when the socket is actually up.
                mFuture = mBootstrap.connect(new InetSocketAddress(PlatformManager.getDeviceIp(), PlatformManager.mAmbaPort));
            }
        }.start();
    }

    /**
     * 断开连接
     */
    public static void disconnect() {
        // Before the connect thread has started connecting there is nothing to close.
        if (mFuture != null && mFuture.getChannel().isConnected()) {
            mFuture.getChannel().unbind();
            mFuture.getChannel().close();
        }
    }

    /**
     * 建立连接
     */
    public static void startToken() {
        if (mFuture != null && mFuture.getChannel() != null) {
            // The start-session command carries token 0; the reply it triggers is where initToken
            // finds the real token.
            sendCommand(AmbaCommand.sendStartSession());
        }
    }

    /**
     * 发送消息
     */
    public static void sendCommand(String sendString) {
        if (mFuture != null && mFuture.getChannel() != null) {
            // 不在日志中输出wifi密码
            boolean hasPassword = sendString != null && sendString.contains("AP_PASSWD");
            LogUtil.i(TAG, "发送命令------" + (hasPassword ? "AP_PASSWD=***" : sendString));
            // The write is asynchronous and its future is not checked, so a failed send is not
            // reported here.
            mFuture.getChannel().write(sendString);
        }
    }

    /**
     * 打开心跳
     */
    public static void openHeartBeat() {
        if (mHeartTimer == null)
            mHeartTimer = new Timer();

        // Each call adds another task, first firing after 3 s and then every 3 s. Two calls
        // without closeHeartBeat in between therefore send two beats per period.
        mHeartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendCommand(AmbaCommand.sendHeartBeat());
            }
        }, 3000, 3000);
    }

    /**
     * 关闭心跳
     */
    public static void closeHeartBeat() {
        LogUtil.e("hearbeat", "--------停止心跳包-----");
        try {
            if (mHeartTimer != null) {
                // Cancel drops every scheduled task. Nulling the field matters because a cancelled
                // Timer rejects new tasks with IllegalStateException, so the next openHeartBeat
                // must build a new one.
                mHeartTimer.cancel();
            }
            mHeartTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
