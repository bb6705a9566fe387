/*
 * Shows a list of User records as cards inside a load-more list. The base LoadMoreAdapter asks
 * this class to create and bind content rows and to count them, and it holds the click listeners
 * that bound rows report to. Binding fills each card with the nickname, an info line, a formatted
 * modify time, an avatar loaded by URL and a type icon chosen from the user's QR code. The list is
 * stored as passed, so the adapter reflects later changes to it only after a notify call.
 */
package com.allaren.dinosaur.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaren.base.adapter.LoadMoreAdapter;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.common.DateUtils;
import com.allaren.dinosaur.common.QrcodeUtils;
import com.allaren.dinosaur.common.UserHelper;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.image.AdoreImageView;
import com.allaren.image.option.ImageOptions;

import java.util.List;

public class ReceiverCardAdapter extends LoadMoreAdapter {

    /**
     * The caller's list is kept as is; adding to it or removing from it changes getContentCount
     * and binding directly, so the adapter must be notified afterwards.
     */
    @NonNull
    private final List<User> users;

    public ReceiverCardAdapter(Context context, RecyclerView recyclerView, @NonNull List<User> users) {
        super(context, recyclerView);
        this.users = users;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(inflater.inflate(R.layout.item_receiver_card, parent, false));
    }

    @Override
    protected void onBindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // position is used directly as an index into users, so it must lie in 0 to users.size() -
        // 1.
        final User user = users.get(position);
        CardHolder cardHolder = (CardHolder) holder;
        cardHolder.nickText.setText(user.getNick());
        // The card_item_info string is filled in order with the sex text, the age and the address
        // built by UserHelper.
        cardHolder.infoText.setText(context.getString(R.string.card_item_info, user.getSexStr(), user.getAge(), UserHelper.formatAddress(user)));
        cardHolder.timeText.setText(DateUtils.formatTime(user.getModifyTime()));
        // The listeners capture user and position at bind time; a row that moves without being
        // rebound reports its old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(user, holder, position, v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(user, holder, position, v);
            }
        });
        ImageOptions options = new ImageOptions();
        // The error and loading placeholders are set on the view's option builder and applied into
        // a new ImageOptions before the image is requested.
        cardHolder.avatarImage.getOptions().errorImage(R.drawable.bg_head_error).loadingImage(R.drawable.bg_head_loading).apply(options);
        cardHolder.avatarImage.displayImage(user.getImgUrl());
        // A type of 1 picks ic_type_qq; every other value, unknown ones included, picks
        // ic_type_wx.
        int type = QrcodeUtils.getType(user.getQrcode());
        cardHolder.typeImage.setImageResource(type == 1 ? R.drawable.ic_type_qq : R.drawable.ic_type_wx);
    }

    @Override
    public int getContentCount() {
        return users.size();
    }

    /**
     * Looks up the five child views once when the row is created, so binding does no view
     * searches.
     */
    private static class CardHolder extends RecyclerView.ViewHolder {

        private TextView nickText;
        private TextView infoText;
        private TextView timeText;
        private AdoreImageView avatarImage;
        private ImageView typeImage;

        public CardHolder(View itemView) {
            super(itemView);
            nickText = itemView.findViewById(R.id.tv_nick);
            infoText = itemView.findViewById(R.id.tv_info);
            timeText = itemView.findViewById(R.id.tv_time);
            avatarImage = itemView.findViewById(R.id.iv_head);
            typeImage = itemView.findViewById(R.id.iv_type);
        }
    }

    /**
     * Returning false leaves the long press unconsumed, so the platform may still deliver a normal
     * click when the finger lifts.
     */
    final boolean onItemLongClick(User user, RecyclerView.ViewHolder holder, int position, View v) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(user, holder.itemView, position);
        }
        return false;
    }

    /**
     * The listener is optional; with none set, the click is dropped.
     */
    final void onItemClick(User user, RecyclerView.ViewHolder holder, int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(user, holder.itemView, position);
        }
    }
}
