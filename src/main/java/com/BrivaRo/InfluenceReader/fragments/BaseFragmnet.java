/*
 * Shared base for the app's page fragments. It builds a common layout with an optional title bar,
 * gives subclasses the network client, image loader, loading dialog and saved login, and opens
 * downloaded books in a reader. onAttach caches the main activity and the user. onCreate then
 * builds the helpers that need that activity, and onCreateView inflates the shell. Subclasses fill
 * llContainer through setCustomViewLayout and override title, showTitlebar, hideBackButton,
 * onBackClick and initCustomView. setUser keeps the saved preference, these fields and the
 * activity's copies in step. startRead picks the book format from its platform file list and
 * launches the matching reader.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.activity.Html5ReadActivity;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.PlatformFile;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.FileEncryptAndDecrypt;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yamin.reader.activity.CoreReadActivity;
import com.yamin.reader.database.DbDataOperation;
import com.yamin.reader.model.Book;
import com.yamin.reader.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmnet extends Fragment {

    /**
     * Root of the shared layout, created in onCreateView and returned by subclasses from their own
     * onCreateView.
     */
    public View baseView;
    public LinearLayout llContainer;
    public RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView actionleft;
    private ImageView actionRight;

    /**
     * Filled in init from the host activity, in pixels as ScreenUtils reports them.
     */
    public int screenWidth, screenHeight;

    public DisplayImageOptions options;

    public ImageLoader imageLoader;

    public ReadHttpClient httpClient;

    public LoadingProgressDialog loadingDialog;

    public ContentResolver resolver;

    public MainActivity mActivity;

    public int pageIndex = 0;
    public int pageSize = 10;
    public int pageCount = 1;
    public boolean isLoading = false;
    public boolean hasLogin = false;
    public UserBean user;
    /**
     * Written by openEpubRead or getEpubPath and read straight after; null means no readable epub
     * was found.
     */
    private String epubPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        user = getUser();
        // The flag is copied from the activity, while user comes from saved preferences, so the
        // two are read from different sources.
        hasLogin = mActivity.hasLogin;
    }


    public UserBean getUser() {
        // Returns null when nothing is stored under UserInfo or the stored value is empty;
        // otherwise fastjson parses it into a UserBean.
        String userInfo = SPUtils.getString(getActivity(), "UserInfo", null);
        UserBean userBean = null;
        if (!TextUtils.isEmpty(userInfo)) {
            LogUtils.i("userInfo = " + userInfo);
            userBean = JSON.parseObject(userInfo, UserBean.class);
        }
        return userBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init depends on mActivity, which onAttach has already set because attach comes before
        // create.
        init();
    }

    private void init() {
        httpClient = ReadHttpClient.getInstance();
        screenWidth = ScreenUtils.getScreenWidth(mActivity);
        screenHeight = ScreenUtils.getScreenHeight(mActivity);
        options = ImgUtils.mDisplayImageOptions();
        imageLoader = ImageLoader.getInstance();
        loadingDialog = LoadingProgressDialog.create(mActivity, "加载中...");
        resolver = mActivity.getContentResolver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container attaches the returned view itself.
        baseView = inflater.inflate(R.layout.fragment_base, container, false);
        findView(inflater, container);
        initTitlebar();
        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks the main activity to check the login state again.
        mActivity.judgeLoginStatus();
    }

    private void findView(LayoutInflater inflater, ViewGroup container) {
        titleBar = (RelativeLayout) baseView.findViewById(R.id.ll_title_bar);
        backButton = (ImageView) baseView.findViewById(R.id.titlebar_back);
        titleText = (TextView) baseView.findViewById(R.id.titlebar_title);
        actionleft = (ImageView) baseView.findViewById(R.id.titlebar_action_left);
        actionRight = (ImageView) baseView.findViewById(R.id.titlebar_action_right);
        llContainer = (LinearLayout) baseView.findViewById(R.id.ll_container);
    }

    private void initTitlebar() {
        // showTitlebar defaults to false, so the bar stays hidden unless a subclass overrides it.
        if (!showTitlebar()) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleText.setText(title());
            if (hideBackButton()) {
                backButton.setVisibility(View.GONE);
            } else {
                // The click listener is only set when the back button is shown; a click calls the
                // overridable onBackClick.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick();
                    }
                });
            }
        }
    }

    /**
     * 继承Fragment页面，若需要自定义title重写此方法
     *
     * @return title
     */
    public String title() {
        return "";
    }

    /**
     * 设置自定义VIew的布局
     */
    public void setCustomViewLayout(int layoutResID) {
        // Inflated with a null parent, so the root layout params of the custom layout are ignored
        // when it is added. This must be called after onCreateView, because llContainer is found
        // there.
        View contentView = mActivity.getLayoutInflater().inflate(
                layoutResID, null);
        llContainer.addView(contentView);
        // Runs before initCustomView, so the action hooks are set up before the subclass wires its
        // own views.
        initActionCilckListener();
        initCustomView(contentView);
    }

    /**
     * 设置titlebar的标题
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 设置titlebar的左右点击事件
     */
    public void initActionCilckListener() {
    }

    /**
     * 初始化自定义View的布局
     */
    public void initCustomView(View view) {
    }

    /**
     * 继承Fragment页面，若需要titlebar重写此方法(默认不展示)
     */
    public boolean showTitlebar() {
        return false;
    }

    /**
     * 继承Fragment页面，若需要隐藏返回按钮重写此方法(默认不隐藏)
     */
    public boolean hideBackButton() {
        return false;
    }

    /**
     * 设置左ACTION BUTTON
     */
    public void setOnActionLeftClickListener(int resId,
                                             View.OnClickListener actionListener) {
        // Action buttons start hidden and only become visible once a subclass sets them here.
        actionleft.setVisibility(View.VISIBLE);
        actionleft.setImageResource(resId);
        actionleft.setOnClickListener(actionListener);
    }

    public void setOnActionLeftIcon(int resId) {
        actionleft.setVisibility(View.VISIBLE);
        actionleft.setImageResource(resId);
    }

    /**
     * 设置右ACTION BUTTON
     */
    public void setOnActionRightClickListener(int resId,
                                              View.OnClickListener actionListener) {
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setImageResource(resId);
        actionRight.setOnClickListener(actionListener);
    }

    public void onBackClick() {
        // Default back target is index 1; subclasses such as the coupon page override it.
        mActivity.index(1);
    }

    public void setUser(String userJson) {
        // A null or empty string logs out: user becomes null, the flag false and the saved
        // UserInfo entry is removed.
        if (!TextUtils.isEmpty(userJson)) {
            user = JSON.parseObject(userJson, UserBean.class);
            hasLogin = true;
            SPUtils.put(mActivity, "UserInfo", userJson);
        } else {
            user = null;
            hasLogin = false;
            SPUtils.remove(mActivity, "UserInfo");
        }
        // Mirrors the state into the main activity and refreshes its register/login display, so
        // code reading mActivity sees the change.
        mActivity.user = user;
        mActivity.hasLogin = hasLogin;
        mActivity.updateRegisterLogin();
    }

    public void startRead(BookBean bookBean, boolean isCache) {
        LogUtils.i("图书信息 = " + bookBean);
        loadingDialog.show();
        // Path of the downloaded archive, named after the book id inside httpClient.bookPath.
        String zipPath = httpClient.bookPath + File.separator + bookBean.getBOOKID() + ".zip";
        // getPlatformFile returns null when PLATFORMFILE is absent, empty or unparsable; such a
        // book has no resource type.
        PlatformFile platformFile = getPlatformFile(bookBean);
        // Example: a platform file whose resource type is "EPUB" goes to the epub branch, because
        // the comparison below ignores case.
        String resourceType = platformFile == null ? null : platformFile.getResourceType();

        // The literal comes first, so a null type is safe: neither branch runs, and the dialog is
        // only shown and dismissed.
        if ("epub".equalsIgnoreCase(resourceType)) {
            openEpubRead(bookBean, isCache);

            // 如果zip存在就删除
            File zipFile = new File(zipPath);
            // The archive is deleted after the reader has been launched, leaving only the
            // extracted book folder.
            if (zipFile.exists()) {
                Log.e("", "zip已经删除");
                zipFile.delete();
            }
        } else if ("html5".equalsIgnoreCase(resourceType)) {

            if (bookBean != null) {
                openHtml5Read(bookBean);
                File zipFile = new File(zipPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            } else {
                Toast.makeText(getActivity(), "该书不存在", Toast.LENGTH_SHORT).show();
            }
        }
        // Shown and dismissed within the same call, so the dialog closes as soon as the reader
        // activity has been started.
        loadingDialog.dismiss();
    }

    private void openEpubRead(BookBean bookBean, boolean isCache) {
        // Cached books keep the epub path itself in pathName; for others the book folder under
        // pathName is searched.
        if (isCache) {
            epubPath = bookBean.pathName;
        } else {
            getEpubPath(bookBean);
        }
        if (epubPath == null) {
            Toast.makeText(getActivity(), "该书不存在，请重新下载", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Makes sure the reader's database has a record for this file before the reader
            // activity opens it.
            getBook(epubPath);

            Intent activityIntent = new Intent(mActivity,
                    CoreReadActivity.class);
            activityIntent.putExtra("bookPath", epubPath);
            // CLEAR_TOP clears any activities above an existing reader instance in the task, so
            // opening a second book does not stack readers.
            activityIntent.setAction("android.easyreader.action.VIEW");
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(activityIntent);
        }
    }

    private void openHtml5Read(BookBean bookBean) {
        Intent activityIntent = new Intent(mActivity,
                Html5ReadActivity.class);
        // The html5 reader receives the book folder path as it is, with no search or decryption.
        activityIntent.putExtra("bookPath", bookBean.pathName);
        mActivity.startActivity(activityIntent);
    }

    public Book getBook(String filePath) {
        File bookFile = new File(filePath);
        // Looks the book up by file name. On the first open it inserts a record with progress 00%,
        // the full path and a formatted size.
        Book book = DbDataOperation.queryBook(resolver, "book_name",
                bookFile.getName());
        if (book == null) {
            book = new Book();
            book.setBookName(bookFile.getName());
            book.setBookProgress("00%");
            book.setBookPath(bookFile.getPath());
            book.setBookSize(ToolUtils.FormetFileSize(bookFile.length()));
            DbDataOperation.insertToBookInfo(resolver, book);
        }
        return book;
    }

    public static PlatformFile getPlatformFile(BookBean bookBean) {
        // The PLATFORMFILE value, read as text, may be a JSON array or a single object; both cases
        // end up in one list.
        String platformfFilelist = bookBean.getPLATFORMFILELIST();
        String platformfileStr = null;
        try {
            platformfileStr = new JSONObject(platformfFilelist)
                    .getString("PLATFORMFILE");
        } catch (JSONException e1) {
            // A parse failure or a missing key leaves the string null, and the method then returns
            // null.
            e1.printStackTrace();
        }
        PlatformFile platformFile = null;
        if (!TextUtils.isEmpty(platformfileStr)) {

            List<PlatformFile> platformFileList = new ArrayList<PlatformFile>();
            // The text counts as an array only when it both starts with [ and ends with ].
            if (platformfileStr.startsWith("[") && platformfileStr.endsWith("]")) {
                platformFileList = JSON.parseArray(platformfileStr, PlatformFile.class);
            } else {
                platformFile = JSON.parseObject(platformfileStr, PlatformFile.class);
                platformFileList.add(platformFile);
            }

            // The first entry with platformId 2 is preferred, otherwise entry 0. An empty list
            // gives null.
            int selectIndex = 0;
            // Example: platformIds [1, 2, 2] give index 1; [1, 3] give index 0, the first entry.
            for (int i = 0, len = platformFileList.size(); i < len; i++) {
                if (platformFileList.get(i).getPlatformId() == 2) {
                    selectIndex = i;
                    break;
                }
            }
            platformFile = platformFileList.isEmpty() ? null : platformFileList.get(selectIndex);
        }
        return platformFile;
    }

    /**
     * 获取epub纯文本文件
     */
    @SuppressLint("DefaultLocale")
    private void getEpubPath(BookBean bookBean) {
        // Reset first, so any early exit leaves null and openEpubRead shows the "re-download"
        // toast.
        epubPath = null;
        File bookFile = new File(bookBean.pathName + "/book");
        // listFiles returns null when the book folder is missing, which leaves epubPath null.
        File[] subFile = bookFile.listFiles();
        if (subFile != null) {
            for (File file : subFile) {
                String filepath = file.getAbsolutePath();
                // Only the first .epub file in listing order is used; the method returns after
                // handling it.
                if (file.isFile() && filepath.endsWith(".epub")) {
                    try {
                        String tempFile = bookBean.pathName + "/book/"
                                + ".tempbook.epub";
                        String last3Path = FileEncryptAndDecrypt
                                .readFileLastByte(filepath, 6);
                        // When readFileLastByte(filepath, 6) gives docldm, the file is decrypted
                        // into .tempbook.epub in the same folder and that path is used; otherwise
                        // the file is opened as it is.
                        if (last3Path != null && last3Path.equals("docldm")) {
                            epubPath = FileEncryptAndDecrypt.decrypt(filepath,
                                    tempFile, 6);
                        } else {
                            epubPath = filepath;
                        }
                        return;
                    } catch (Exception e) {
                        // On any failure the search stops, and epubPath stays null unless the
                        // assignment had already succeeded.
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }

    }
}
