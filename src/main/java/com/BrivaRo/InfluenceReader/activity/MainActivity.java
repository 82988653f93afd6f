package com.BrivaRo.InfluenceReader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BookHomeClassifySlidAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.MenuCatagory;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.fragments.AboutUsFragment;
import com.BrivaRo.InfluenceReader.fragments.ActivityDetailFragment;
import com.BrivaRo.InfluenceReader.fragments.AddCouponFragment;
import com.BrivaRo.InfluenceReader.fragments.BaseFragmnet;
import com.BrivaRo.InfluenceReader.fragments.BookHomeFragment;
import com.BrivaRo.InfluenceReader.fragments.BookShelfFragment;
import com.BrivaRo.InfluenceReader.fragments.ClassificationFragment;
import com.BrivaRo.InfluenceReader.fragments.DetailContentFragment;
import com.BrivaRo.InfluenceReader.fragments.ForgetPwdFragment;
import com.BrivaRo.InfluenceReader.fragments.LatestBookInfoFragment;
import com.BrivaRo.InfluenceReader.fragments.LoginFragment;
import com.BrivaRo.InfluenceReader.fragments.MessageDetailFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCollectionFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCouponFragment;
import com.BrivaRo.InfluenceReader.fragments.NewBookRecommendFragment;
import com.BrivaRo.InfluenceReader.fragments.NewestMessageFragment;
import com.BrivaRo.InfluenceReader.fragments.RegisterFragment;
import com.BrivaRo.InfluenceReader.fragments.SalesActivityFragment;
import com.BrivaRo.InfluenceReader.fragments.SearchFragment;
import com.BrivaRo.InfluenceReader.fragments.SettingFragment;
import com.BrivaRo.InfluenceReader.fragments.SuitDetailFragment;
import com.BrivaRo.InfluenceReader.fragments.WebViewFragment;
import com.BrivaRo.InfluenceReader.util.DbHelper;
import com.BrivaRo.InfluenceReader.util.DensityUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.BrivaRo.InfluenceReader.view.SlidingMenu;
import com.alibaba.fastjson.JSON;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public UserBean user;
	public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	private SlidingMenu slidingMenu;
	private Context mContext = this;
	public static FragmentManager fragmentManager;
	private BaseFragmnet activityDetailFragment;
	private BaseFragmnet messageDetailFragment;
	private BaseFragmnet suitDetailFragment;
	private BaseFragmnet aboutUsFragment;
	private BaseFragmnet settingFragment;
	private NewestMessageFragment newestMessageFragment;
	private SalesActivityFragment salesActivityFragment;
	private BaseFragmnet searchFragment;
	private BaseFragmnet classificationFragment;
	private BaseFragmnet addCouponFragment;
	private MyCollectionFragment myCollectionFragment;
	private LatestBookInfoFragment latestBookInfoFragment;
	private BookHomeFragment bookHomepageFragment;
	private BookShelfFragment bookShelfFragment;
	private BaseFragmnet newBookRecommendFragment;
	private ForgetPwdFragment forgetPwdFragment;
	private MyCouponFragment myCouponFragment;
	private BaseFragmnet webViewFragment;
	private BaseFragmnet loginFragment;
	private RegisterFragment registerFragment;
	private DetailContentFragment detailContentFragment;
	private LinearLayout classifyContainer;
	private ScrollView menuContainer;
	public boolean hasLogin = false;
	private long backKeyEventLastTime = 0;

	public DbHelper dbHelper;
	private ImageView slidBack;
	private ListView classifySlidList;
	private List<MenuCatagory> catagoryList;
	private Bundle bundle;
	private ReadHttpClient httpClient;
	public static boolean isForeGround = false;
	private BroadcastReceiver new_message_receiver;
	private TextView tv_menu_newst_message_new;
	private int sum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home_page);
		// Kept static so other classes can reach this manager. It is replaced on every onCreate.
		fragmentManager = getSupportFragmentManager();
		httpClient = ReadHttpClient.getInstance();

		// 初始化侧滑菜单
		initMenu();
		// 根据网络请求到的数据刷新UI
		loadData();
		findViewById(R.id.circle_container).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		// A "com.ation.new.message" broadcast re-queries the unread message count for the badge.
		new_message_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.ation.new.message")) {
					loadData();
				}
			}

		};
		IntentFilter filter_refersh = new IntentFilter();
		filter_refersh.addAction("com.ation.new.message");
		registerReceiver(new_message_receiver, filter_refersh);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stays true only between onResume and onPause. It is static, so other classes can read it
		// without an instance.
		isForeGround = true;
		judgeLoginStatus();
	}

	/**
	 * Sets hasLogin only to true, and only when a user with a non-empty USERID is stored.
	 */
	public void judgeLoginStatus() {
		user = getUserBean();
		if (user != null && !TextUtils.isEmpty(user.getUSERID())) {
			hasLogin = true;
		}
		// 顶栏的”注册/登录“的样式也需要更新
		updateRegisterLogin();
	}

	/**
	 * The raw JSON is stored under "UserInfo" for getUserBean to read back. An empty result clears
	 * only this field and leaves the stored string as it is.
	 */
	public void setUser(String result) {
		if (!TextUtils.isEmpty(result)) {
			user = JSON.parseObject(result, UserBean.class);
			SPUtils.put(mContext, "UserInfo", result);
		} else {
			user = null;
		}
	}

	/**
	 * Reads the user from preferences on each call. It returns null when nothing is stored or the
	 * string is empty.
	 */
	public UserBean getUserBean() {
		UserBean user = null;
		String userInfo = SPUtils.getString(mContext, "UserInfo", null);
		if (!TextUtils.isEmpty(userInfo)) {
			LogUtils.i("userInfo = " + userInfo);
			user = JSON.parseObject(userInfo, UserBean.class);
		}
		return user;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeGround = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(new_message_receiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the UMeng SSO handler registered for this request code, if there is
		// one.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			long backKeyEventCurrentTime = System.currentTimeMillis();
			// A second Back within 2000 ms of the first exits. Otherwise the press only records
			// its time, shows the hint and is consumed, so the activity stays open.
			if (backKeyEventCurrentTime - backKeyEventLastTime > 2000) {
				backKeyEventLastTime = backKeyEventCurrentTime;
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				return true;
			} else {
				// 退出前删除未下载完成的书籍及其文件
				if (dbHelper != null) {
					List<BookBean> list = dbHelper.searchCriteria(BookBean.class, "loadingState", BookBean.isLoading);
					if (list != null && list.size() > 0) {
						for (BookBean b : list) {
							if (!TextUtils.isEmpty(b.filePath)) {
								File file = new File(b.filePath);
								if (file.exists() && file.isFile()) {
									file.delete();
								}
							}
							dbHelper.delete(b);
						}
					}
				}
				this.finish();
				// The process is ended outright after finish(), so nothing queued on the main
				// thread runs afterwards.
				System.exit(0);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(R.layout.layout_sliding_menu);
		slidingMenu.setMode(0);
		// Divides before multiplying, so the width is truncated first. For example, 1080 and 1081
		// both give 360 * 2 = 720.
		int menuWidth = (ScreenUtils.getScreenWidth(this)) / 3 * 2;
		slidingMenu.setBehindWidth(menuWidth);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.attachToActivity(this, 0);
		findMenuView();
	}

	private TextView[] text = new TextView[14];

	private void findMenuView() {
		View menuView = slidingMenu.getMenu();
		menuContainer = (ScrollView) menuView.findViewById(R.id.layout_menu_container);
		classifyContainer = (LinearLayout) menuView.findViewById(R.id.layout_menu_classify);
		slidBack = (ImageView) menuView.findViewById(R.id.img_slid_back);
		classifySlidList = (ListView) menuView.findViewById(R.id.lv_slid_book_classify);
		text[0] = (TextView) menuView.findViewById(R.id.tv_menu_book_city);
		text[1] = (TextView) menuView.findViewById(R.id.tv_menu_book_homepage);
		text[5] = (TextView) menuView.findViewById(R.id.tv_menu_book_shelf);
		text[3] = (TextView) menuView.findViewById(R.id.tv_new_book_recommend);
		text[4] = (TextView) menuView.findViewById(R.id.tv_menu_sales_activity);
		text[2] = (TextView) menuView.findViewById(R.id.tv_menu_book_classification);
		text[6] = (TextView) menuView.findViewById(R.id.tv_menu_latest_newsletter);
		text[7] = (TextView) menuView.findViewById(R.id.tv_menu_personal_center);
		text[8] = (TextView) menuView.findViewById(R.id.tv_menu_my_coupon);
		text[9] = (TextView) menuView.findViewById(R.id.tv_menu_newest_message);
		text[10] = (TextView) menuView.findViewById(R.id.tv_menu_my_collection);
		text[11] = (TextView) menuView.findViewById(R.id.tv_menu_feature_set);
		text[12] = (TextView) menuView.findViewById(R.id.tv_menu_about_us);
		text[13] = (TextView) menuView.findViewById(R.id.tv_menu_register_login);
		tv_menu_newst_message_new = (TextView) menuView.findViewById(R.id.tv_menu_newst_message_new);
		initMenuItemListener();
		// This must come before showFragment, because hasLogin decides whether the protected
		// screens open. It must also come before loadData in onCreate, which needs user and the
		// badge view found above.
		judgeLoginStatus();
		String bannerAdkey = this.getIntent().getStringExtra("bannerAdkey");
		// A "bannerAdkey" extra of "jump" opens the login screen first. Any other value, or a
		// missing extra, opens the home page.
		if (bannerAdkey != null && bannerAdkey.equals("jump")) {
			showFragment(11);
		} else {
			showFragment(1);
		}
		loadMenuCatagory();
	}

	private void loadData() {
		// Without a user no request is made and the badge keeps its previous state.
		if (user != null)
			httpClient.getMessage(user.getUSERID(), new ReadHttpClient.OnSuccessfulResultListener() {

				@Override
				public void getSuccessfulResult(String result) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject messageList = jsonObject.getJSONObject("MESSAGELIST");
						sum = messageList.getInt("SUM");
						// The badge shows SUM only when it is positive and is hidden otherwise. A
						// response without MESSAGELIST or SUM is logged and leaves the badge
						// unchanged.
						if (sum > 0) {
							tv_menu_newst_message_new.setVisibility(View.VISIBLE);
							tv_menu_newst_message_new.setText(sum + "");
						} else {
							tv_menu_newst_message_new.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
	}

	private void initMenuItemListener() {
		// 初始化所有MenuItem的标题及监听
		for (int i = 0, len = text.length - 1; i < len; i++) {
			String[] array = getResources().getStringArray(R.array.slid_title);
			text[i].setText(array[i]);
			text[i].setOnClickListener(this);
		}
		text[13].setOnClickListener(this);
		slidBack.setOnClickListener(this);
		classifySlidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes the sorted catagoryList. The list is null until
				// loadMenuCatagory has succeeded.
				bundle.putInt("Classification", catagoryList.get(position).getBOOKID());
				bundle.putInt("position", position);
				index(32, bundle);
			}

		});
	}

	/**
	 * Closes the side menu first, so the chosen fragment is visible.
	 */
	public void index(int fragId) {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		}
		showFragment(fragId);

	}

	/**
	 * The bundle is kept in this.bundle and reused by later showFragment calls until another
	 * bundle replaces it.
	 */
	public void index(int fragId, Bundle bundle) {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		}
		this.bundle = bundle;
		showFragment(fragId);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu_book_homepage:
			index(1);
			break;
		case R.id.tv_menu_book_classification:

			// This swaps the side menu to the category list and keeps it open, calling
			// showFragment directly instead of index. Category 0 is passed.
			menuContainer.setVisibility(View.GONE);
			classifyContainer.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			bundle.putInt("Classification", 0);
			this.bundle = bundle;
			showFragment(32);
			break;
		case R.id.tv_menu_book_shelf:
			index(2);
			break;
		case R.id.tv_new_book_recommend:
			index(34);
			break;
		case R.id.tv_menu_sales_activity:
			index(3);
			break;
		case R.id.tv_menu_latest_newsletter:
			index(5);
			break;
		case R.id.tv_menu_my_shopping_car:
			index(6);
			break;
		case R.id.tv_menu_my_coupon:
			index(6);
			break;
		case R.id.tv_menu_newest_message:
			index(7);
			break;
		case R.id.tv_menu_my_collection:
			index(8);
			break;

		case R.id.tv_menu_feature_set:
			index(9);
			break;
		case R.id.tv_menu_about_us:
			index(10);
			break;
		case R.id.tv_menu_register_login:
			index(11);
			break;
		case R.id.img_slid_back:
			// Returns from the category list to the main menu items.
			classifyContainer.setVisibility(View.GONE);
			menuContainer.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private Fragment currentFragment = null;

	/**
	 * 根据传入的index参数来显示对应的fragment.
	 * 
	 * @param index
	 *            - 每个Fragment对应一个数值
	 */
	private void showFragment(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 1:
			if (bookHomepageFragment == null) {
				bookHomepageFragment = new BookHomeFragment();
				transaction.add(R.id.frag_content, bookHomepageFragment);
			}
			currentFragment = bookHomepageFragment;
			break;
		case 2:
			if (!hasLogin) {
				gotoLogin(2);
				break;
			}
			if (bookShelfFragment == null) {
				bookShelfFragment = new BookShelfFragment();
				transaction.add(R.id.frag_content, bookShelfFragment);
			}
			currentFragment = bookShelfFragment;
			break;
		case 34:
			if (newBookRecommendFragment == null) {
				newBookRecommendFragment = new NewBookRecommendFragment();
				transaction.add(R.id.frag_content, newBookRecommendFragment);
			}
			currentFragment = newBookRecommendFragment;
			break;
		case 3:
			if (salesActivityFragment == null) {
				salesActivityFragment = new SalesActivityFragment();
				transaction.add(R.id.frag_content, salesActivityFragment);
			}
			currentFragment = salesActivityFragment;
			break;
		case 5:
			if (latestBookInfoFragment == null) {
				latestBookInfoFragment = new LatestBookInfoFragment();
				transaction.add(R.id.frag_content, latestBookInfoFragment);
			}
			currentFragment = latestBookInfoFragment;
			break;
		case 6:
			if (!hasLogin) {
				gotoLogin(6);
				break;
			}
			if (myCouponFragment == null) {
				myCouponFragment = new MyCouponFragment();
				transaction.add(R.id.frag_content, myCouponFragment);
			}
			currentFragment = myCouponFragment;
			break;
		case 7:
			if (!hasLogin) {
				gotoLogin(7);
				break;
			}
			if (newestMessageFragment == null) {
				newestMessageFragment = new NewestMessageFragment();
				transaction.add(R.id.frag_content, newestMessageFragment);
			}
			currentFragment = newestMessageFragment;
			break;
		case 8:
			if (!hasLogin) {
				gotoLogin(8);
				break;
			}
			if (myCollectionFragment == null) {
				myCollectionFragment = new MyCollectionFragment();
				transaction.add(R.id.frag_content, myCollectionFragment);
			}
			currentFragment = myCollectionFragment;
			break;
		case 9:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
				transaction.add(R.id.frag_content, settingFragment);
			}
			currentFragment = settingFragment;
			break;
		case 10:
			if (aboutUsFragment == null) {
				aboutUsFragment = new AboutUsFragment();
				transaction.add(R.id.frag_content, aboutUsFragment);
			}
			currentFragment = aboutUsFragment;
			break;
		case 11:
			if (loginFragment == null) {
				loginFragment = new LoginFragment();
				loginFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, loginFragment);
			}
			currentFragment = loginFragment;
			break;
		case 12:
			if (registerFragment == null) {
				registerFragment = new RegisterFragment();
				transaction.add(R.id.frag_content, registerFragment);
			}
			currentFragment = registerFragment;
			break;
		case 13:
			if (forgetPwdFragment == null) {
				forgetPwdFragment = new ForgetPwdFragment();
				transaction.add(R.id.frag_content, forgetPwdFragment);
			}
			currentFragment = forgetPwdFragment;
			break;

		case 14:
			if (detailContentFragment == null) {
				detailContentFragment = new DetailContentFragment();
				detailContentFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, detailContentFragment);
			}
			currentFragment = detailContentFragment;
			break;
		case 30:
			if (searchFragment == null || bundle.containsKey("keyWord")) {
				searchFragment = new SearchFragment();
				searchFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, searchFragment);
			}
			currentFragment = searchFragment;
			break;

		case 31:
			if (addCouponFragment == null) {
				addCouponFragment = new AddCouponFragment();
				transaction.add(R.id.frag_content, addCouponFragment);
			}
			currentFragment = addCouponFragment;
			break;
		case 32:
			if (classificationFragment == null) {
				classificationFragment = new ClassificationFragment();
				classificationFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, classificationFragment);
			}
			currentFragment = classificationFragment;
			break;
		case 33:
			if (webViewFragment == null) {
				webViewFragment = new WebViewFragment();
				webViewFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, webViewFragment);
			}
			currentFragment = webViewFragment;
			break;
		case 35:
			if (activityDetailFragment == null) {
				activityDetailFragment = new ActivityDetailFragment();
				activityDetailFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, activityDetailFragment);
			}
			currentFragment = activityDetailFragment;
			break;
		case 36:
			if (messageDetailFragment == null) {
				messageDetailFragment = new MessageDetailFragment();
				messageDetailFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, messageDetailFragment);
			}
			currentFragment = messageDetailFragment;
			break;
		case 37:
			if (suitDetailFragment == null) {
				suitDetailFragment = new SuitDetailFragment();
				suitDetailFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, suitDetailFragment);
			}
			currentFragment = suitDetailFragment;
			break;
		default:
			break;
		}
		transaction.show(currentFragment);
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态；每次重新创建的Fragment（字段置空的）则移除。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (bookHomepageFragment != null) {
			transaction.hide(bookHomepageFragment);
		}
		if (bookShelfFragment != null) {
			transaction.hide(bookShelfFragment);
		}
		if (salesActivityFragment != null) {
			transaction.remove(salesActivityFragment);
			salesActivityFragment = null;
		}
		if (latestBookInfoFragment != null) {
			transaction.hide(latestBookInfoFragment);
		}
		if (newestMessageFragment != null) {
			transaction.hide(newestMessageFragment);
		}
		if (myCollectionFragment != null) {
			transaction.remove(myCollectionFragment);
			myCollectionFragment = null;
		}
		if (aboutUsFragment != null) {
			transaction.hide(aboutUsFragment);
		}
		if (forgetPwdFragment != null) {
			transaction.hide(forgetPwdFragment);
		}
		if (detailContentFragment != null) {
			transaction.hide(detailContentFragment);
		}
		if (addCouponFragment != null) {
			transaction.hide(addCouponFragment);
		}
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
		if (newBookRecommendFragment != null) {
			transaction.hide(newBookRecommendFragment);
		}
		if (settingFragment != null) {
			transaction.remove(settingFragment);
			settingFragment = null;
		}
		if (classificationFragment != null) {
			transaction.remove(classificationFragment);
			classificationFragment = null;
		}
		if (myCouponFragment != null) {
			transaction.remove(myCouponFragment);
			myCouponFragment = null;
		}
		if (webViewFragment != null) {
			transaction.remove(webViewFragment);
			webViewFragment = null;
		}
		if (bookHomepageFragment != null) {
			transaction.hide(bookHomepageFragment);
		}

		if (loginFragment != null) {
			transaction.remove(loginFragment);
			loginFragment = null;
		}
		if (registerFragment != null) {
			transaction.remove(registerFragment);
			registerFragment = null;
		}
		if (detailContentFragment != null) {
			transaction.remove(detailContentFragment);
			detailContentFragment = null;
		}
		if (activityDetailFragment != null) {
			transaction.remove(activityDetailFragment);
			activityDetailFragment = null;
		}
		if (messageDetailFragment != null) {
			transaction.remove(messageDetailFragment);
			messageDetailFragment = null;
		}
		if (suitDetailFragment != null) {
			transaction.remove(suitDetailFragment);
			suitDetailFragment = null;
		}

	}

	/**
	 * The categories are read from IMAGES.IMAGE in the response. Any parse failure is logged, and
	 * the list and adapter stay unchanged.
	 */
	private void loadMenuCatagory() {
		httpClient.menuCatagory(new ReadHttpClient.OnSuccessfulResultListener() {

			@Override
			public void getSuccessfulResult(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					String imageJson = jsonObject.getJSONObject("IMAGES").getString("IMAGE");
					catagoryList = JSON.parseArray(imageJson, MenuCatagory.class);
					// Sorts ascending by BOOKID. For example, ids 5 and 3 compare as 1, so 3 comes
					// first. Click positions in the side list refer to this sorted order.
					Collections.sort(catagoryList, new Comparator<MenuCatagory>() {
						@Override
						public int compare(MenuCatagory lhs, MenuCatagory rhs) {
							int leftId = lhs.getBOOKID();
							int rightId = rhs.getBOOKID();
							return rightId < leftId ? 1 : (rightId == leftId) ? 0 : -1;
						}
					});
					BookHomeClassifySlidAdapter adapter = new BookHomeClassifySlidAdapter(mContext, catagoryList);
					classifySlidList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * codeId is the index of the screen that asked for a login.
	 */
	private void gotoLogin(int codeId) {
		Bundle bundle = new Bundle();
		bundle.putInt("codeId", codeId);
		index(11, bundle);
	}

	/**
	 * 更新顶栏注册登录的状态信息
	 */
	public void updateRegisterLogin() {
		if (hasLogin) {
			text[13].setPadding(15, 15, 20, 15);
			Drawable userHeader = getResources().getDrawable(R.drawable.ic_default_user_header);
			int dip25 = DensityUtils.dip2px(mContext, 25);
			int intrinsicWidth = userHeader.getIntrinsicWidth();
			int intrinsicHeight = userHeader.getIntrinsicHeight();
			// The icon keeps its aspect ratio at 25dp, multiplied before dividing so integer math
			// keeps precision. For example, a 100x50 icon with dip25 = 50 gives 100*50/50 = 100,
			// and the bounds are 100x50.
			int userHeaderWidth = intrinsicWidth * dip25 / intrinsicHeight;
			userHeader.setBounds(0, 0, userHeaderWidth, dip25);
			text[13].setCompoundDrawables(userHeader, null, null, null);
			text[13].setCompoundDrawablePadding(6);
			if (user.getLoginType() == 4) {
				text[13].setText(user.getUSERNICKNAME());
			} else {
				text[13].setText(user.getUSERNICKNAME());
			}
			// The database helper and book path are set up only once a user is logged in. The exit
			// cleanup in onKeyDown depends on this.
			DbHelper.makeInstance(getApplicationContext());
			dbHelper = DbHelper.getInstance();
			httpClient.initBookPath();

		} else {
			text[13].setPadding(45, 15, 45, 15);
			text[13].setCompoundDrawables(null, null, null, null);
			text[13].setText("注册 / 登录");
		}
		// While logged in, the entry shows the nickname and is disabled, so it cannot open the
		// login screen again.
		text[13].setEnabled(!hasLogin);
	}
}
