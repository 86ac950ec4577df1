/*
 * Manages a slide-up panel holding a grid of video filter thumbnails in a RecyclerView inside a
 * container view. The constructor sizes the grid columns from the screen width and wires the
 * adapter. When the root view is an EventRootLayout, the constructor also hides the panel on a
 * touch down outside the container while it is shown. build must be called to fill the adapter
 * with one DataVideo per filter type from 0 to 12, skipping 8. A tap on an item goes from
 * ViewHolder.onClick to the adapter's select, which moves the overlay highlight. It then reaches
 * dispatchItemClick, which forwards it with TYPE_VIDEO to the registered OnItemClickListener.
 */
package com.zalleria.alozh.manager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.zalleria.alozh.R;
import com.zalleria.alozh.alortc.AloRtcVideoFilter;
import com.zalleria.alozh.view.EventRootLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoEffectLayoutManager {

    /**
     * Feature code passed as the first argument of every onItemClick call from this class.
     */
    public static final int TYPE_VIDEO = 0;

    private OnItemClickListener itemClickListener;
    private Context context;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private int itemWidth;
    private int itemHeight;

    /**
     * container must be a ViewGroup, or an IllegalArgumentException is thrown, and it must hold
     * the video_filter_list RecyclerView. A null rootView, or one that is not an EventRootLayout,
     * means taps outside the panel do not hide it.
     */
    public VideoEffectLayoutManager(Context context, View container, View rootView) {

        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("Container should be derived from ViewGroup");
        }

        this.context = context;
        this.itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.video_item_width);
        this.itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.video_item_height);
        // Column count is the screen width divided by the item width in pixels, rounded down. For
        // example, 1080 / 200 gives 5 columns. A screen narrower than one item gives 0, which
        // GridLayoutManager rejects.
        int spanCount = this.context.getResources().getDisplayMetrics().widthPixels / this.itemWidth;

        this.container = (ViewGroup) container;
        this.recyclerView = (RecyclerView) container.findViewById(R.id.video_filter_list);
        this.adapter = new VideoAdapter(this.context);
        this.gridLayoutManager = new GridLayoutManager(this.context, spanCount);

        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        // Tells the RecyclerView its own size does not depend on the adapter contents, so data
        // changes need not trigger a full relayout.
        this.recyclerView.setHasFixedSize(true);

        if (rootView != null && rootView instanceof EventRootLayout) {
            ((EventRootLayout) rootView).setEventListener(new EventRootLayout.EventListener() {
                @Override
                public void onDownMotionEvent(MotionEvent ev) {

                }

                @Override
                public void onMoveMotionEvent(MotionEvent ev, float dx, float dy) {

                }

                @Override
                public void onUpOrCancelMotionEvent(MotionEvent ev) {

                }

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev, boolean canScrollHorizontally, float dx, float dy) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (VideoEffectLayoutManager.this.isShown()) {
                            Rect hitRect = new Rect();
                            VideoEffectLayoutManager.this.container.getHitRect(hitRect);
                            if (!hitRect.contains((int)ev.getX(), (int)ev.getY())) {
                                VideoEffectLayoutManager.this.hide(true);
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The slide-in animation is started before the view becomes visible, and visibility changes
     * immediately whether or not anim is set.
     */
    public void show(boolean anim) {
        if (anim) {
            Animation videoAnimation = AnimationUtils.loadAnimation(this.context, R.anim.vel_slide_in_up);
            this.container.startAnimation(videoAnimation);
        }

        this.container.setVisibility(View.VISIBLE);
    }

    /**
     * Visibility becomes GONE right away; the animation only affects how the exit is drawn.
     */
    public void hide(boolean anim) {
        if (anim) {
            Animation videoAnimation = AnimationUtils.loadAnimation(this.context, R.anim.vel_slide_out_down);
            this.container.startAnimation(videoAnimation);
        }

        this.container.setVisibility(View.GONE);
    }

    /**
     * True only when the container exists and it and all its ancestors are visible and attached.
     */
    public boolean isShown() {
        return (this.container != null && this.container.isShown());
    }

    /**
     * Produces 12 items, for types 0 to 7 and 9 to 12, each titled by
     * AloRtcVideoFilter.getVideoTypeString. Each call replaces the adapter's whole list.
     */
    public void build() {
        ArrayList<DataVideo> videoList = new ArrayList<>();

        // The bound is inclusive, so type 12 is included.
        for (int i = 0; i <= 12; i++) {
            String videoTypeStr = AloRtcVideoFilter.getVideoTypeString(i);

            // type 8 has no list item
            switch (i) {
                case 0:
                    videoList.add(new DataVideo(R.drawable.filter_original, videoTypeStr, i));
                    break;
                case 1:
                    videoList.add(new DataVideo(R.drawable.filter_gray, videoTypeStr, i));
                    break;
                case 2:
                    videoList.add(new DataVideo(R.drawable.filter_sepia, videoTypeStr, i));
                    break;
                case 3:
                    videoList.add(new DataVideo(R.drawable.filter_mosaic, videoTypeStr, i));
                    break;
                case 4:
                    videoList.add(new DataVideo(R.drawable.filter_drama, videoTypeStr, i));
                    break;
                case 5:
                    videoList.add(new DataVideo(R.drawable.filter_mystery, videoTypeStr, i));
                    break;
                case 6:
                    videoList.add(new DataVideo(R.drawable.filter_sunshine, videoTypeStr, i));
                    break;
                case 7:
                    videoList.add(new DataVideo(R.drawable.filter_winter, videoTypeStr, i));
                    break;
                case 9:
                    videoList.add(new DataVideo(R.drawable.filter_pearly, videoTypeStr, i));
                    break;
                case 10:
                    videoList.add(new DataVideo(R.drawable.filter_sketch, videoTypeStr, i));
                    break;
                case 11:
                    videoList.add(new DataVideo(R.drawable.filter_rainbow, videoTypeStr, i));
                    break;
                case 12:
                    videoList.add(new DataVideo(R.drawable.filter_georgia, videoTypeStr, i));
                    break;
                default:
                    break;
            }
        }

        this.adapter.setDataList(videoList);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void dispatchItemClick(RecyclerView.ViewHolder holder, Object item) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(TYPE_VIDEO, holder, item);
        }
    }

    /**
     * feature is TYPE_VIDEO and item is the tapped DataVideo.
     */
    public interface OnItemClickListener {
        void onItemClick(int feature, RecyclerView.ViewHolder holder, Object item);
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

        private final LayoutInflater inflater;
        /**
         * Empty until build runs, so the grid shows no items before then.
         */
        private List<DataVideo> dataList = Collections.emptyList();
        /**
         * Holder whose overlay is currently visible, or null when nothing is highlighted.
         */
        private ViewHolder selectedHolder;

        public VideoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setDataList(List<DataVideo> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        /**
         * Hides the previous overlay first. Type 0 leaves nothing highlighted; any other type
         * shows the overlay on the tapped holder and remembers it.
         */
        public void select(ViewHolder holder, DataVideo data) {
            if (this.selectedHolder != null) {
                this.selectedHolder.overlayView.setVisibility(View.INVISIBLE);
                this.selectedHolder = null;
            }

            if (data.getType() != 0) {
                holder.overlayView.setVisibility(View.VISIBLE);
                this.selectedHolder = holder;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.video_filter_item_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            DataVideo item = this.dataList.get(position);

            ImageView imageView = viewHolder.imageView;
            // Loads the drawable resource as a bitmap scaled to itemWidth by itemHeight with a
            // fade-in. The title is used as the cache signature, so cached images are also keyed
            // by the filter title.
            Glide.with(VideoEffectLayoutManager.this.context)
                    .load(item.getResource())
                    .asBitmap()
                    .signature(new StringSignature(item.getTitle()))
                    .override(itemWidth, itemHeight)
                    .animate(R.anim.abc_fade_in)
                    .into(imageView)
            ;
        }

        @Override
        public int getItemCount() {
            return this.dataList.size();
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the pending or finished Glide load so a reused holder does not receive an old
            // image.
            Glide.clear(holder.imageView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imageView;
            private ImageView overlayView;

            public ViewHolder(View itemView) {
                super(itemView);

                this.imageView = (ImageView) itemView.findViewById(R.id.video_image);
                this.overlayView = (ImageView) itemView.findViewById(R.id.video_overlay);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Layout position serves as the index into dataList for the tapped item.
                int position = getLayoutPosition();
                DataVideo item = VideoAdapter.this.dataList.get(position);
                VideoAdapter.this.select(this, item);
                VideoEffectLayoutManager.this.dispatchItemClick(this, item);
            }
        }
    }

    /**
     * Immutable item data: thumbnail drawable resource id, display title, and filter type number.
     * Type 0 is the one that select treats as no highlight.
     */
    public static class DataVideo {

        private final int resource;
        private final String title;
        private final int type;

        public DataVideo(int resource, String title, int type) {
            this.resource = resource;
            this.title = title;
            this.type = type;
        }

        public int getResource() {
            return resource;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}
