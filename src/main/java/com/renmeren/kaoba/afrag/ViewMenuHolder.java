/*
 * Builds a side-menu view from a layout, fills the avatar and display name from PreferenceUtil,
 * and sends taps on its items to the profile, category, statistics, sharing, question-bank users,
 * chat, update and offline-download actions. refreshOfflineState loads the currently selected lib
 * from ExamDbHelper into the lib field and sets the update hint and the offline row from it.
 * checkUpdate, showUpdateDialog and the hand-out item read that cached field. Observers registered
 * in the constructor run refreshOfflineState again on the supplied handler when loader or
 * DataResolver changes arrive. When no lib is chosen, the resolver observer instead offers the lib
 * it receives.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.activities.main.MainActivity;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dialog.DialogOnConfirmListener;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.im.profile.MyProfileActivity;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.zhisland.improtocol.data.IMMsgFeed;
import com.zhisland.lib.bitmap.ImageWorkFactory;
import com.zhisland.lib.data.DataObserver;
import com.zhisland.lib.data.DataResolver;
import com.zhisland.lib.load.IJobListener;
import com.zhisland.lib.load.ParcelableLong;
import com.zhisland.lib.load.ZHLoadManager;

public class ViewMenuHolder implements View.OnClickListener {

	private final View rootView;
	/**
	 * Used to start screens and to host dialogs; the tv_work item casts it to MainActivity, so
	 * that item needs a MainActivity host.
	 */
	Activity activity;
	private ImageView updateIcon;
	/**
	 * Set by each refreshOfflineState call and may be null when no lib matches the current id;
	 * checkUpdate, the hand-out item and both update jobs read it.
	 */
	ExamLib lib; // 当前lib
	/**
	 * Both DataObserver instances are built on it and job successes post through it, so those
	 * refreshes run on this handler's thread.
	 */
	private Handler handler; // 用于回调主线程
	private View offlineContainer; // 离线下载
	private View offlineDivider;
	private TextView offlineSizeText;

	/**
	 * The pending prompt to pick a hot lib; a new notification is ignored while it is showing, and
	 * cancelling sets it back to null.
	 */
	Dialog dialog = null;

	public ViewMenuHolder(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// Inflated with no parent; the owner attaches it through getView.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.frag_activity_main_view_menu, null);
		rootView.findViewById(R.id.tv_check_update).setOnClickListener(this);
		rootView.findViewById(R.id.tv_choose_kaoba).setOnClickListener(this);
		rootView.findViewById(R.id.tv_statistic).setOnClickListener(this);
		rootView.findViewById(R.id.tv_work).setOnClickListener(this);
		rootView.findViewById(R.id.tv_hand_out).setOnClickListener(this);
		rootView.findViewById(R.id.tv_about).setOnClickListener(this);
		updateIcon = rootView.findViewById(R.id.v_update_hint);
		offlineContainer = rootView.findViewById(R.id.tv_start_offline);
		offlineDivider = rootView.findViewById(R.id.offline_divider);

		offlineSizeText = rootView.findViewById(R.id.offline_size);
		offlineContainer.setOnClickListener(this);
		ImageView avatarIcon = rootView
				.findViewById(R.id.avatar_icon);
		avatarIcon.setOnClickListener(this);
		TextView nameView = rootView
				.findViewById(R.id.display_name_text);
		ImageWorkFactory.getImageWorker().loadImage(PreferenceUtil.getInstance().getAvatarUrl(), avatarIcon,
				R.drawable.com_icon_avatar_small);
		nameView.setText(PreferenceUtil.getInstance().getDisplayName());
		// Both calls come after the lookups above because refreshOfflineState writes to updateIcon
		// and the offline views.
		registerObservers();
		refreshOfflineState();

	}

	/**
	 * With no lib nothing changes. With a newer version only the hint is shown and the offline row
	 * is left as it was; otherwise the hint is hidden and the row shows the size to two decimals,
	 * so 3.456 becomes "3.46M". The test uses the offlineSize field while the text uses
	 * offlineSize().
	 */
	final void refreshOfflineState() {
		lib = ExamDbHelper.getInstance().getDao().getLib(PreferenceUtil.getInstance().getCurrentLibId());
		if (lib != null) {
			if (lib.hasNewVersion()) { // 如果有新版本，则需要更新，离线
				updateIcon.setVisibility(View.VISIBLE);
			} else {
				updateIcon.setVisibility(View.GONE);
				if (lib.offlineSize > 0) {
					offlineContainer.setVisibility(View.VISIBLE);
					offlineDivider.setVisibility(View.VISIBLE);
					float size = lib.offlineSize();
					offlineSizeText.setText(String.format("%.2fM", size));
				} else {
					offlineContainer.setVisibility(View.GONE);
					offlineDivider.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_icon:
			Intent intent = new Intent(activity, MyProfileActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.tv_check_update:
			checkUpdate();
			break;
		case R.id.tv_choose_kaoba:
			CategoryActivity.launch(activity);
			break;
		case R.id.tv_statistic:
			// Reads the lib again for the current id instead of using the cached field, and passes
			// the result on even when it is null.
			ExamLib myLib = ExamDbHelper.getInstance().getDao()
					.getLib(PreferenceUtil.getInstance().getCurrentLibId());
			FragLibDetail.launch(activity, myLib);
			break;
		case R.id.tv_work:
			((MainActivity) activity).shareTiku();
			break;
		case R.id.tv_hand_out:
			// Does nothing until refreshOfflineState has found a lib.
			if (lib != null) {
				FragQbandUser.launch(activity, lib.name, lib.lib_id);
			}
			break;
		case R.id.tv_about:
			// Opens a chat through IMUIUtils with a feed whose friend id is this fixed constant.
			IMMsgFeed friend=new IMMsgFeed();
			friend.setFriend_id(7998392938210023413L);
			IMUIUtils.openChat(activity, friend);
			break;
		case R.id.tv_start_offline:
			// After confirmation, updateLib starts a job for the current id with the cached lib
			// version; success posts a refresh through handler, while failure shows its message
			// straight from the job callback.
			DialogUtil.createConfirmDialog(activity, "开始离线下载题库？",
					new DialogOnConfirmListener() {

						@Override
						public void onConfirm() {
							// 更新所有题目 且更新当前题库版本
							ExamDbHelper.getInstance()
									.getDao()
									.updateLib(PreferenceUtil.getInstance().getCurrentLibId(),
											new ParcelableLong(lib.version))
									.setJobListener(new IJobListener() {
										@Override
										public void onJobSuccess() {
											handler.post(new Runnable() {
												@Override
												public void run() {
													refreshOfflineState();
												}
											});

										}

										@Override
										public void onJobFail(Exception e) {
											DialogUtil
													.showMessage(activity,
															"更新本题库数据错误！");
										}
									});
						}
					}).show();
			break;
		default:
			break;
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Decides from the lib cached by the last refreshOfflineState; with no lib there is nothing to
	 * update.
	 */
	private void checkUpdate() {
		if (lib == null) {
			return;
		}
		if (lib.hasNewVersion()) { // 需要更新
			showUpdateDialog();
		} else {// 无需更新
			DialogUtil.showMessage(activity, "已经是最新版本");
		}

	}

	/**
	 * Asks with the new size to two decimals and, on confirmation, starts the same updateLib job
	 * and refresh as the offline item.
	 */
	private void showUpdateDialog() {
		DialogUtil.createConfirmDialog(activity,
				String.format("有新版本，共%.2fM，确定更新么？", lib.newSize()),
				new DialogOnConfirmListener() {

					@Override
					public void onConfirm() {
						// 更新所有题目 且更新当前题库版本
						ExamDbHelper.getInstance()
								.getDao()
								.updateLib(PreferenceUtil.getInstance().getCurrentLibId(),
										new ParcelableLong(lib.version))
								.setJobListener(new IJobListener() {
									@Override
									public void onJobSuccess() {
										handler.post(new Runnable() {
											@Override
											public void run() {
												refreshOfflineState();
											}
										});

									}

									@Override
									public void onJobFail(Exception e) {
										DialogUtil.showMessage(activity,
												"更新本题库数据错误！");
									}
								});
					}
				}).show();
	}

	/**
	 * Registered with the ZHLoadManager loader under five keys; any change under them calls
	 * refreshOfflineState.
	 */
	private DataObserver libObserver;

	// 零碎的通知则通过DataResolver处理
	private DataObserver resolverObserver;

	private void registerObservers() {
		libObserver = new DataObserver(handler) {

			@Override
			public void onChange(Uri uri, Object data) {
				refreshOfflineState();
			}
		};
		// The same observer is registered once per key, so a change under any one of these five
		// keys triggers a refresh.
		ZHLoadManager.getInstance().getLoader().registerObserver(libObserver, 2);
		ZHLoadManager.getInstance().getLoader().registerObserver(libObserver, 4);
		ZHLoadManager.getInstance().getLoader().registerObserver(libObserver, 6);
		ZHLoadManager.getInstance().getLoader().registerObserver(libObserver, 5);
		ZHLoadManager.getInstance().getLoader().registerObserver(libObserver, 3);

		// Listens on UriMgr uri 1. When the current lib id is -1 it offers the ExamLib it
		// receives; otherwise it only refreshes the menu.
		resolverObserver = new DataObserver(handler) {

			@Override
			public void onChange(Uri uri, Object data) {
				long id = PreferenceUtil.getInstance().getCurrentLibId();
				if (id == -1) {// 未选题库
					// Null data and data that is not an ExamLib are ignored.
					if (data == null || !(data instanceof ExamLib))
						return;
					// 如果正显示考吧对话框不再弹出
					if (dialog != null && dialog.isShowing())
						return;
					final ExamLib lib = (ExamLib) data;
					String hint = String.format(
							activity.getString(R.string.choose_hot_lib),
							lib.name);
					// With no current activity there is nowhere to show a dialog, so the lib is
					// stored and HomeTabActivity is launched without asking.
					if (KBApplication.getCurrentActivity() == null) {
						PreferenceUtil.getInstance().setCurrentLib(lib);
						HomeTabActivity.launch(activity);
					} else {
						// The dialog is shown on the current activity, but HomeTabActivity is
						// still launched from the menu's own activity.
						dialog = DialogUtil.createConfirmDialog(KBApplication.getCurrentActivity(), hint,
								new DialogOnConfirmListener() {
									@Override
									public void onConfirm() {
										PreferenceUtil.getInstance().setCurrentLib(lib);
										HomeTabActivity.launch(activity);
									}
								});
						// Cancelling still stores the lib as current, and resets the field so a
						// later notification can prompt again.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								PreferenceUtil.getInstance().setCurrentLib(lib);
								dialog.dismiss();
								// The qualified name is needed because the callback parameter
								// hides the dialog field.
								ViewMenuHolder.this.dialog = null;
							}
						});
						dialog.show();
					}
				} else {
					ViewMenuHolder.this.refreshOfflineState();
				}
			}
		};
		DataResolver.getInstance().registerObserver(UriMgr.AUTHORITY,
				UriMgr.getInstance().getUri(1), resolverObserver);
	}

	/**
	 * Removes both observers from DataResolver.
	 */
	public void unregisterObservers() {
		DataResolver.getInstance().unregisterObserver(resolverObserver);
		DataResolver.getInstance().unregisterObserver(libObserver);
	}
}
