// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here: lists messages newest first (shown at the bottom of a MessagesList), adds, clears,
// updates, selects them and copies the selected ones to the clipboard, and asks for older messages when the list is scrolled near its end.
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps messages newest first in Item wrappers with a selected flag; inserts, updates and
 * selection changes call the matching notify methods, and the scroll listener on an attached
 * RecyclerView asks for older pages. Unlike ChatKit, no date header rows are placed between
 * messages, so positions and counts cover messages only.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<?>> {

    private static final int LOAD_MORE_THRESHOLD = 5;

    private final List<Item<MESSAGE>> items = new ArrayList<>();
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadMorePage;
    private int loadMoreRequestedAt;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            checkLoadMore(view);
        }
    };

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /** Adds a new message at the bottom of the list. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, new Item<>(message));
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Adds older messages at the top of the list; reverse tells that the list is oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> newestFirst = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(newestFirst);
        }
        int start = items.size();
        for (MESSAGE message : newestFirst) {
            items.add(new Item<>(message));
        }
        notifyItemRangeInserted(start, newestFirst.size());
    }

    /** Removes every message from the list. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Replaces the message whose id is oldId; false if there is none. */
    public boolean update(String oldId, MESSAGE newMessage) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).message.getId() != null && items.get(i).message.getId().equals(oldId)) {
                items.get(i).message = newMessage;
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    /** Puts the selected messages, oldest first and formatted, one per paragraph, on the clipboard. */
    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean deselect) {
        StringBuilder text = new StringBuilder();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item<MESSAGE> item = items.get(i);
            if (item.selected) {
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(formatter.format(item.message));
            }
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", text.toString()));
        if (deselect) {
            unselectAll();
        }
    }

    /** Long click selects a message, then clicks toggle messages while any is selected; the listener gets the count. */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position).message;
        boolean outcoming = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        return holders.getViewType(message, outcoming);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        final MessageHolders.BaseMessageViewHolder<?> holder = holders.createViewHolder(parent, viewType, imageLoader);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected a click does nothing here, unlike ChatKit, which passes it
                // to a message click listener.
                if (selectedCount() > 0) {
                    toggleSelection(holder.getBindingAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long click toggles selection even when enableSelectionMode was never called,
                // unlike ChatKit, which selects only in selection mode; toggleSelection then calls
                // selectionListener without a null check.
                toggleSelection(holder.getBindingAdapterPosition());
                return true;
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder<?> holder, int position) {
        Item<MESSAGE> item = items.get(position);
        ((MessageHolders.BaseMessageViewHolder<MESSAGE>) holder).onBind(item.message);
        holder.itemView.setSelected(item.selected);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        view.removeOnScrollListener(scrollListener);
        recyclerView = null;
    }

    private void toggleSelection(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Item<MESSAGE> item = items.get(position);
        item.selected = !item.selected;
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(selectedCount());
    }

    private void unselectAll() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                items.get(i).selected = false;
                notifyItemChanged(i);
            }
        }
        selectionListener.onSelectionChanged(0);
    }

    private int selectedCount() {
        int count = 0;
        for (Item<MESSAGE> item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    private void checkLoadMore(RecyclerView view) {
        int total = getItemCount();
        int lastVisible = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
        if (total > loadMoreRequestedAt && lastVisible >= total - 1 - LOAD_MORE_THRESHOLD) {
            loadMoreRequestedAt = total;
            loadMoreListener.onLoadMore(++loadMorePage, total);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    private static final class Item<MESSAGE> {

        MESSAGE message;
        boolean selected;

        Item(MESSAGE message) {
            this.message = message;
        }
    }
}
