/*
 * Shows images in a horizontally scrolling RecyclerView, with one pinch-view item per entry in
 * imageUrls. onCreate fills that list with the single URL held in imageUrl. Each item fetches its
 * bitmap on a background thread and sets it on the main thread, so the list appears first and the
 * image fills in once loaded.
 */
package com.minotia.Intelligentplant.community.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.CustomLinearLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailShow2 extends BaseActivity{
    RecyclerView imageList;
    /**
     * The only URL loaded; onCreate adds it to imageUrls, and every bound item reads it directly.
     */
    String imageUrl = "http://203.0.113.10/community/image/1488075320032.jpg";
    List<String> imageUrls = new ArrayList<>();
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_show2);
        // imageUrls has to be filled before the adapter is attached, because getItemCount reads
        // its size; with this one entry, one item is shown.
        imageUrls.add(imageUrl);
        imageList = (RecyclerView) findViewById(R.id.rc_pinImage);
        PinchImageAdapter pinchImageAdapter = new PinchImageAdapter();
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(this);
        customLinearLayoutManager.setCanScroll(true);
        // Horizontal orientation and scrolling are set on the custom manager before it is attached
        // to the list.
        customLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(customLinearLayoutManager);
        imageList.setAdapter(pinchImageAdapter);
    }

    class PinchImageAdapter extends RecyclerView.Adapter {

        /**
         * Every item uses imge_detail_show2_item, whatever the view type.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh = ItemViewHolder.createViewHolder(ImageDetailShow2.this, parent, R.layout.imge_detail_show2_item);
            return vh;
        }

        /**
         * Every item loads the imageUrl field, whatever its position. loadImageSync blocks, so it
         * runs on a worker thread and the bitmap is set through runOnUiThread.
         */
        public void bindHolder(final ItemViewHolder holder, final int position) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.getImageView(R.id.iv_imageDetail).setImageBitmap(bitmap);
                        }
                    });
                }
            }).start();
        }

        @Override
        public int getItemCount() {
            // Item count follows imageUrls, even though each item displays imageUrl.
            return imageUrls.size();
        }

        /**
         * The RecyclerView callbacks only cast and delegate to bindHolder and createHolder, which
         * work with ItemViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
