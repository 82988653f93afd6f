/*
 * Binds a list of books to square grid cells, each showing a cover fetched by URL through the
 * shared image loader and a delete button whose visibility follows setIsShowDelete. The adapter is
 * itself the click listener, so each delete button carries its row position as its tag. A tap
 * removes the book's file or folder through deleteFile and its row through the hosting activity's
 * dbHelper. Only when both report success does the book leave the list, after which a broadcast is
 * sent and a toast reports the outcome.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.util.DensityUtils;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class BookStaggeredAdapter extends BaseAdapter implements View.OnClickListener {

    private List<BookBean> mList;
    /**
     * Static, so every instance of this adapter shares the one loader.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImgUtils.mDisplayImageOptions();
    private MainActivity context;
    /**
     * Read on every bind in getView, so a change shows only after a redraw, which setIsShowDelete
     * triggers.
     */
    public boolean isShowDelete;

    /**
     * Leaves the context and list null, so getCount reports zero until setDatas supplies a list.
     */
    public BookStaggeredAdapter() {

    }

    public BookStaggeredAdapter(MainActivity context, List<BookBean> list) {
        this.context = context;
        this.mList = list;
    }

    public void setDatas(List<BookBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public BookBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Context parentContext = parent.getContext();
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parentContext).inflate(R.layout.item_book_grid, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.book_logo);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.rl_book = (RelativeLayout) convertView.findViewById(R.id.rl_book);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BookBean bookBean = mList.get(position);
        // Two columns fill the parent's width less 20dp of spacing. For example, a 1080px parent
        // with 20dp converting to 60px gives (1080 - 60) / 2 = 510px per cell.
        int svWidth = (parent.getWidth() - DensityUtils.dip2px(parentContext, 10 * 2)) / 2;
        // Uses the same formula as the width, so every cell is square.
        int svHeight = (parent.getWidth() - DensityUtils.dip2px(parentContext, 10 * 2)) / 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(svWidth, svHeight);
        viewHolder.rl_book.setLayoutParams(layoutParams);
        viewHolder.deleteView.setVisibility(isShowDelete? View.VISIBLE : View.GONE);
        // Reset on each bind, so a recycled row's button always points at the position it now
        // shows.
        viewHolder.deleteView.setTag(position);
        viewHolder.deleteView.setOnClickListener(this);

        String imageUrl = UrlInterface.TestFileServiceURLHead + mList.get(position).getCOVERURL();
        imageLoader.displayImage(imageUrl, viewHolder.ivLogo, options);
        return convertView;

    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in getView, not from the view's place in the list.
        int position = (int) v.getTag();
        BookBean bookBean = mList.get(position);
        switch (v.getId()) {
            case R.id.iv_delete:
                // handle delete
                boolean isSuccess = deleteFile(bookBean.pathName);
                // Both deletions are attempted whatever the other returns. The list and the
                // broadcast change only when both report true.
                boolean isSuccess2 = context.dbHelper.delete(bookBean);
                if (isSuccess && isSuccess2) {
                    mList.remove(position);
                    notifyDataSetChanged();
                    Intent intent = new Intent();
                    // Receivers must register this exact action string to be told that a book was
                    // removed.
                    intent.setAction("com.ation.myBooks.delete.refersh");
                    context.sendBroadcast(intent);
                    Utils.showToast(context, "删除成功");
                } else {
                    Utils.showToast(context, "删除失败");
                }
                break;

        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String uri) {
        // An empty path, or one that no longer exists on disk, counts as success.
        boolean isSuccess = true;
        if (!TextUtils.isEmpty(uri)) {
            File file = new File(uri);
            if (file.exists()) {
                if (file.isFile()) {
                    isSuccess =  file.delete();
                } else if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    // Children are removed depth-first, so the directory is empty by the time it
                    // is deleted below. Only that final delete decides the result.
                    for (File f : files) {
                        if (f.isFile()) {
                            f.delete();
                        } else if (f.isDirectory()) {
                            deleteFile(f.getAbsolutePath());
                        }
                    }
                    isSuccess = file.delete();
                } else {
                    // The path exists but is neither a regular file nor a directory, so it is
                    // reported as a failure.
                    isSuccess = false;
                }
            }

        }
        return isSuccess;
    }


    static class ViewHolder {
        public ImageView ivLogo;
        public ImageView deleteView;
        public RelativeLayout rl_book;

    }


}
