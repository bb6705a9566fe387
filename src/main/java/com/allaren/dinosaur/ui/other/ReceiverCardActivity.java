/*
 * Shows the received cards as a paged list fetched from UserApi: a refresh replaces the list and a
 * load-more appends the next page. The cards list is the one data set read by the adapter, the
 * divider spacing and the paging cursor, and each change to it is followed by
 * notifyDataSetChanged. showRefresh is called 250 ms after the window first gains focus. Tapping a
 * card opens UserCardActivity in mode 2. A long press asks to delete the card and removes it
 * locally once the server call succeeds.
 */
package com.allaren.dinosaur.ui.other;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.base.adapter.BaseRecyclerAdapter;
import com.allaren.base.adapter.HeaderFooterAdapter;
import com.allaren.base.tools.DeviceUtils;
import com.allaren.base.presenter.BasePresenter;
import com.allaren.base.util.TaskScheduler;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.recycler.divider.DividerDecoration;
import com.allaren.base.widget.recycler.divider.LinearDividerDecoration;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.adapter.ReceiverCardAdapter;
import com.allaren.dinosaur.base.TitleBarListActivity;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.UsersResponse;
import com.allaren.dinosaur.network.UserApi;
import com.allaren.dinosaur.network.subscriber.LoadingSubscriber;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.dialog.alert.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReceiverCardActivity extends TitleBarListActivity implements BaseRecyclerAdapter.ItemClickListener<User>,
                                                                          BaseRecyclerAdapter.ItemLongClickListener<User>
{

    /**
     * Handed to ReceiverCardAdapter in createCardAdapter; every mutation in this class is followed
     * by notifyDataSetChanged on that adapter.
     */
    public final List<User> cards = new ArrayList<>();

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_common_list;
    }

    @Override
    protected Class<? extends BasePresenter> getPresenterClass()
    {
        return null;
    }

    @Override
    protected boolean shouldCheckLogin()
    {
        return true;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration()
    {
        // Color 0 is fully transparent, so the dividers act only as gaps sized per position by
        // getItemSpacing.
        return new LinearDividerDecoration.Builder(currentActivity).color(0).sizeProvider(new DividerDecoration.SizeProvider()
        {
            @Override
            public int getDividerSize(int position, RecyclerView parent)
            {
                return getItemSpacing(position, parent);
            }
        }).build();
    }

    private int getItemSpacing(int position, RecyclerView parent)
    {
        // Gives every card position except the first a 15 dp gap, and positions at or past
        // cards.size() none; with three cards, positions 1 and 2 get the gap while 0 and 3 get
        // none.
        return position == 0 || position >= cards.size() ? 0 : (int) DeviceUtils.dpToPx(15.0F);
    }

    @Override
    protected HeaderFooterAdapter createAdapter()
    {
        return createCardAdapter();
    }

    protected ReceiverCardAdapter createCardAdapter()
    {
        return new ReceiverCardAdapter(currentActivity, getRecyclerView(), cards);
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        setTitle("\u6536\u5230\u7684\u540d\u7247");

        getStateView().showLoading();

        ((ReceiverCardAdapter) adapter).setItemClickListener(this);
        ((ReceiverCardAdapter) adapter).setItemLongClickListener(this);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView)
    {
        statusView.setEmptyInfo("\u4e00\u5f20\u5361\u7247\u4e5f\u6ca1\u6709", "", R.drawable.id_card_emtpy);
        statusView.setErrorInfo("\u7f51\u7edc\u9519\u8bef", "", R.drawable.id_card_emtpy);
        statusView.setNoNetworkInfo("\u6ca1\u6709\u7f51\u7edc", "", R.drawable.id_card_emtpy);
    }

    @Override
    protected void onFirstFocus()
    {
        super.onFirstFocus();

        // The 250 ms delay after first focus lets the screen appear before showRefresh runs.
        TaskScheduler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showRefresh();
            }
        }, 250);
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();

        // Passing false makes loadCards start from cursor 0 and replace the whole list.
        loadCards(false);
    }

    @Override
    public void onItemClick(User card, View view, int position)
    {
        // Mode 2 opens the card with the save and tutorial buttons used for another user's card.
        UserCardActivity.start(this, card, 2);
    }

    @Override
    public boolean onItemLongClick(final User user, View view, int position)
    {
        new ConfirmDialog(this, String.format(Locale.getDefault(), "\u786e\u5b9a\u5220\u9664%s\u7684\u540d\u7247\u5417\uff1f", user.getNick()))
        {
            @Override
            public View createContentView(ViewGroup root)
            {
                View contentView = super.createContentView(root);
                setButtonText("\u5220\u9664", "\u53d6\u6d88");

                return contentView;
            }

            @Override
            public void onConfirm(View v)
            {
                super.onConfirm(v);

                // The local list changes only in onNext, after the server confirms the delete, so
                // on failure the card stays in the list.
                UserApi.deleteCard(user.getId(), 1, new LoadingSubscriber(ReceiverCardActivity.this)
                {
                    @Override
                    public void onNext(Object data)
                    {
                        onDeleted((Void) data);
                    }

                    private void onDeleted(Void aVoid)
                    {
                        super.onNext(aVoid);

                        // remove(Object) drops the first element equal to user, the same object
                        // the long press received.
                        cards.remove(user);
                        ((ReceiverCardAdapter) adapter).notifyDataSetChanged();
                    }
                });
            }
        }.show();

        return false;
    }

    @Override
    public void onLoadMore()
    {
        super.onLoadMore();

        loadCards(true);
    }

    private void loadCards(final boolean loadMore)
    {
        // The last card's modify time is the paging cursor; 0 starts from the first page, and a
        // load-more with no cards also falls back to 0.
        long cursor = 0;
        if (loadMore && cards.size() > 0)
        {
            cursor = cards.get(cards.size() - 1).getModifyTime();
        }

        // Requests pages of 20, the same number the end-of-list check below compares against.
        UserApi.getCardList(1, cursor, 20, loadMore, new ToastSubscriber(this)
        {
            @Override
            public void onNext(Object data)
            {
                onUsersLoaded((UsersResponse) data);
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);

                onLoadDone(true);
            }

            private void onUsersLoaded(UsersResponse data)
            {
                super.onNext(data);

                List<User> list = data.getUsers();

                // A null list leaves cards untouched but still ends the refresh or load-more
                // indicator as a success.
                if (list == null)
                {
                    onLoadDone(false);
                    return;
                }

                int size = list.size();
                if (loadMore)
                {
                    if (list.size() > 0)
                    {
                        // Removing before adding drops cards the new page repeats (by user
                        // id) and moves them to the end, so overlapping pages never show a
                        // card twice.
                        for (User user : list)
                        {
                            for (Iterator<User> it = cards.iterator(); it.hasNext(); )
                            {
                                if (it.next().getId().equals(user.getId())) it.remove();
                            }
                        }
                        cards.addAll(list);

                        ((ReceiverCardAdapter) adapter).notifyDataSetChanged();
                    }

                    // A short page means there are no further pages: with 20 requested, a page of
                    // 12 shows the end message, and an empty page does too, since 0 is below 20.
                    if (size < 20)
                    {
                        ((ReceiverCardAdapter) adapter).showEndMessage("\u6ca1\u6709\u66f4\u591a\u540d\u7247\u4e86");
                    }
                } else
                {
                    // A refresh replaces the whole list instead of merging, so cards that are no
                    // longer returned disappear too.
                    cards.clear();
                    cards.addAll(list);

                    ((ReceiverCardAdapter) adapter).notifyDataSetChanged();
                    ((ReceiverCardAdapter) adapter).clearLoadState();
                }

                onLoadDone(false);
            }

            private void onLoadDone(boolean error)
            {
                // A failed load-more switches the footer to click-to-load and a successful one
                // finishes after 50 ms; a refresh finishes at once on error and after 500 ms on
                // success, passing the error flag to finishLoad.
                if (loadMore)
                {
                    if (error)
                    {
                        ((ReceiverCardAdapter) adapter).showClickToLoad();
                    } else
                    {
                        ((ReceiverCardAdapter) adapter).finishLoadDelayed(50);
                    }
                } else
                {
                    finishLoad(error ? 0 : 500, error);
                }
            }
        });
    }
}
