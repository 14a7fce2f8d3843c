/*
 * Sends one block or unblock request for a user to the channel service. A success needs no work.
 * On a server error or no network, the local block cache is put back as it was: a failed unblock
 * adds the user to the cache again, and a failed block removes them. The constructor's flag
 * decides both the request and which way that undo goes.
 */
package me.welretor.job.channels;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.channels.ChannelBlockManager;

/**
 * Blocks or unblocks a user on the server; the device already shows the change, which is undone if the server
 * refuses it.
 */
public class BlockUserJob implements Runnable {

    private final ChannelBlockedUser mBlockedUser;
    private final boolean mUnblock;

    public BlockUserJob(ChannelBlockedUser blockedUser, boolean unblock) {
        mBlockedUser = blockedUser;
        mUnblock = unblock;
    }

    @Override
    public void run() {
        // The request carries only the user id and the flag. The whole ChannelBlockedUser is kept
        // so it can be put back in the cache if an unblock fails.
        ServerApi.getProvider().getChannelService().blockUser(mBlockedUser.getUserId(), mUnblock,
                new NetworkRequestCallBack<ChannelBlockedUser>() {
                    @Override
                    protected void handleResponse(ApiResponse<ChannelBlockedUser> response) {
                    }

                    @Override
                    protected void handleServerError(ResponseException exception) {
                        super.handleServerError(exception);
                        ChannelBlockManager blockManager = new ChannelBlockManager(WelreTorApplication.getInstance());
                        if (mUnblock) {
                            blockManager.addToCache(mBlockedUser);
                        } else {
                            blockManager.removeFromCache(mBlockedUser.getUserId());
                        }
                    }

                    @Override
                    protected void handleNoNetwork(ResponseException exception) {
                        // No network is treated like a server error, so the cache change is undone
                        // in both cases.
                        handleServerError(exception);
                    }
                });
    }
}
