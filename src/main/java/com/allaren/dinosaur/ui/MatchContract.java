/*
 * Splits the match screen's API into two sides. MatchView lists the UI operations a presenter may
 * call, from video surfaces to search, partner, card and countdown states. Presenters combine the
 * lifecycle and call hooks of MatchBasePresenter with the match actions of MatchPresenter.
 */
package com.allaren.dinosaur.ui;

import android.content.Context;
import android.view.SurfaceView;

import com.allaren.base.BasePresenter;
import com.allaren.base.BaseView;
import com.allaren.dinosaur.model.entity.User;

/**
 * Contract for the match screen: the view renders searching, partner, card and countdown states,
 * and the presenter drives the match flow.
 */
public interface MatchContract {

    interface MatchView extends BaseView<MatchPresenter> {

        void setLocalVideo(SurfaceView surface);

        void setRemoteVideo(SurfaceView surface);

        void showPartner(User partner);

        void hideSearching();

        void showSearching();

        void requestCallPermissions();

        void showReceivedCard(String partnerId);

        void showConnecting();

        void showCardRejected();

        void showCountdownEnded();
    }

    interface MatchBasePresenter extends BasePresenter<MatchView> {
        void onPause();

        void hangUp();

        void onContextReady(Context context);

    }

    /**
     * requestMatch and sendCard take a Context on each call instead of relying on one stored
     * earlier.
     */
    interface MatchPresenter extends MatchBasePresenter {
        void rejectMatch();

        void joinRoom();

        void requestMatch(Context context);

        void sendCard(Context context);

        User getPartner();
    }
}
