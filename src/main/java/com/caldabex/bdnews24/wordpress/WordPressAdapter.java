/*
 * Binds pages of posts from the paging library into a RecyclerView. The DiffUtil callback matches
 * rows by post id and treats a row as unchanged when its rendered title and content are equal, so
 * a refreshed list redraws only the rows that differ. Each row shows the HTML title as styled
 * text, the GMT date in the device's medium date style and the first featured image through
 * Picasso. A tap reports the row's post to the listener.
 */
package com.caldabex.bdnews24.wordpress;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.caldabex.bdnews24.R;
import com.caldabex.bdnews24.TEMPLATE;
import com.caldabex.bdnews24.wordpress.model.Post;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Objects;

/**
 * Shows each post's title, date and featured image; the grid templates get the image on top, the
 * others a row with the image beside the text.
 */
public class WordPressAdapter extends PagedListAdapter<Post, WordPressAdapter.ViewHolder> {
    private static final DiffUtil.ItemCallback<Post> DIFF_CALLBACK = new DiffUtil.ItemCallback<Post>() {
        @Override
        public boolean areItemsTheSame(Post oldItem, Post newItem) {
            // Ids are long primitives, so == compares their values.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(Post oldItem, Post newItem) {
            // Objects.equals also copes with a null rendered string on either side.
            return Objects.equals(oldItem.getTitle().getRendered(), newItem.getTitle().getRendered())
                    && Objects.equals(oldItem.getContent().getRendered(), newItem.getContent().getRendered());
        }
    };
    private final Context context;
    private final WordPressFragment.Listener listener;
    private final TEMPLATE template;
    /**
     * A medium-length date in the default locale and zone, made once per adapter and used while
     * binding on the main thread.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public WordPressAdapter(Context context, WordPressFragment.Listener listener, TEMPLATE template) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
        this.template = template;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row of one adapter shares the layout chosen by its
        // template.
        boolean grid = template == TEMPLATE.TEMPLATE3 || template == TEMPLATE.TEMPLATE4 || template == TEMPLATE.TEMPLATE5;
        return new ViewHolder(LayoutInflater.from(context).inflate(grid ? R.layout.item_post_grid : R.layout.item_post_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Placeholders are off in PostViewModel, so the item is a loaded post.
        Post post = getItem(position);
        // fromHtml turns the rendered HTML into styled text, so for example "&amp;" shows as "&".
        holder.txtTitle.setText(Html.fromHtml(post.getTitle().getRendered()));
        holder.txtDate.setText(dateFormat.format(post.getDateGmt()));
        Post.Media[] media = post.getEmbeded().getFeaturedMedia();
        // Visibility is set in both branches because a recycled holder may still be GONE from an
        // earlier post without an image.
        if (media != null && media.length > 0) {
            holder.imgFeatured.setVisibility(View.VISIBLE);
            Picasso.get().load(media[0].getSourceUrl()).into(holder.imgFeatured);
        } else {
            holder.imgFeatured.setVisibility(View.GONE);
        }
        // The lambda captures this row's post, so a recycled holder gets a new listener on each
        // bind.
        holder.itemView.setOnClickListener(view -> listener.onWordPressItemClicked(post));
    }

    /**
     * Holds the three views, looked up once per inflated row; both the grid and list layouts must
     * have these ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgFeatured;
        final TextView txtTitle;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            imgFeatured = itemView.findViewById(R.id.imgFeatured);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
