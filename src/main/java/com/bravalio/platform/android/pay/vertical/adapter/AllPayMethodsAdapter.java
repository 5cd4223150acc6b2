/*
 * Builds the rows of a payment-method picker list, one row per pay group left after filtering by
 * region. A group with a single method shows a tip icon, its icon, its name with the first virtual
 * balance, and an optional bonus badge. A group with several methods shows its group image and an
 * arrow, and the last-tapped group expands into a three-column grid of method icons. Taps arrive
 * through changeSelected or through grid icon clicks and end in updateDefaultPayMethodList, which
 * reorders the default list in place and reports it to the listener that changeSelected stored.
 * specialPosition and isOpenSpecial are written by changeSelected and read by getView, so the
 * adapter must be redrawn after each change.
 */
package com.bravalio.platform.android.pay.vertical.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.VirtualBalance;
import com.bravalio.platform.android.pay.utils.PayGroupUtils;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.pay.vertical.AllPayMethodsWindow;
import com.bravalio.platform.android.pay.vertical.PayTipWindow;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;

public class AllPayMethodsAdapter extends BaseAdapter {

	/**
	 * -1 until a multi-method group is tapped, so no row matches it and every group starts
	 * collapsed.
	 */
	private int specialPosition = -1;
	private boolean isOpenSpecial = false;

	/**
	 * Read from Constant.activity once, when the adapter is built; every view this adapter creates
	 * uses that activity.
	 */
	private Activity mActivity = Constant.activity;
	private ArrayList<PayGroup> canShowPayGroupsList;
	private AllPayMethodsWindow.onChangeDefaultPayMethodsListener mOnChangeDefaultPayMethodsListener;
	/**
	 * Holds the caller's list by reference, not a copy; updateDefaultPayMethodList reorders this
	 * same object, and the listener receives it.
	 */
	private ArrayList<PayMethod> canShowDefaultPayMethodList;
	private PayConstant.onControlWindowListener mOnControlWindowListener;

	public AllPayMethodsAdapter(ArrayList<PayGroup> payGroupsList, ArrayList<PayMethod> defaultPayMethodList, String regionCode,
			PayConstant.onControlWindowListener listener) {

		// Only the region-filtered groups are kept, so positions given to getView and
		// changeSelected index the filtered list, not payGroupsList.
		canShowPayGroupsList = PayGroupUtils.getPayGroupsByRegion(payGroupsList, regionCode);
		this.canShowDefaultPayMethodList = defaultPayMethodList;
		this.mOnControlWindowListener = listener;
	}

	/**
	 * The expanded flag and specialPosition are kept, so a multi-method group at that position in
	 * the new region is shown expanded.
	 */
	public void changePayMethodsByRegion(ArrayList<PayGroup> payGroupsList, String regionCode) {
		canShowPayGroupsList = PayGroupUtils.getPayGroupsByRegion(payGroupsList, regionCode);
		notifyDataSetChanged();
	}

	/**
	 * specialPosition is the multi-method group tapped last; only that group is shown expanded.
	 */
	public void changeSelected(int pos, AllPayMethodsWindow.onChangeDefaultPayMethodsListener listener) {

		this.mOnChangeDefaultPayMethodsListener = listener;
		// pos must be a valid index in the filtered list. Each group is expected to hold at least
		// one method, because the single-method branch reads index 0.
		if (canShowPayGroupsList.get(pos).getMethods().size() > 1) {

			// A tap on a collapsible row expands it, or collapses it when it is the one open. The
			// listener gets null here, not a list.
			isOpenSpecial = !(isOpenSpecial && pos == specialPosition);
			specialPosition = pos;
			notifyDataSetChanged();
			listener.onChanged(null);
		} else {

			// A group with exactly one method takes effect at once, with no expand step.
			PayMethod payMethod = canShowPayGroupsList.get(pos).getMethods().get(0);
			updateDefaultPayMethodList(payMethod);
		}
	}

	@Override
	public int getCount() {
		// One row per filtered group; an expanded group still counts as a single row, with its
		// grid drawn inside that row.
		return canShowPayGroupsList.size();
	}

	@Override
	public Object getItem(int position) {
		return canShowPayGroupsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell groups apart.
		return 0;
	}

	@Override
	public View getView(final int position, View layoutView, ViewGroup parent) {
		PayGroup payGroup = canShowPayGroupsList.get(position);
		final ArrayList<PayMethod> payMethodList = payGroup.getMethods();

		final LinearLayout layout = new LinearLayout(mActivity);
		// 120 is the collapsed row height before PayUtils scaling; the expanded branch replaces
		// these params with a taller height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				PayUtils.getPXWidth(mActivity, 120));
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		if (payMethodList.size() > 1) {
			// 特殊 点击 更多终端列表
			final boolean isOpen = isOpenSpecial && position == specialPosition;

			LinearLayout contentLayout = new LinearLayout(mActivity);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
			contentLayout.setGravity(Gravity.LEFT);

			ImageView group = new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 641),
					PayUtils.getPXWidth(mActivity, 72));
			iconParams.setMargins(PayUtils.getPXHeight(mActivity, 100), 0, 0, 0);
			group.setLayoutParams(iconParams);
			// The group image is loaded from the app's external Downloads folder under pay/image/,
			// named after the group code plus .png.
			group.setBackgroundDrawable(XinydPictureUtils.getDrawable(
					Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/",
					payGroup.getGroupCode() + ".png"));

			ImageView arrow_iv = new ImageView(mActivity);

			// bonus
			TextView bonusTextView = new TextView(mActivity);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentParams.setMargins(PayUtils.getPXHeight(mActivity, 100), 0, 0, 0);
			bonusTextView.setLayoutParams(contentParams);
			bonusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
			bonusTextView.setTextColor(Color.WHITE);
			bonusTextView.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);
			GradientDrawable bonusDrawable = new GradientDrawable();
			bonusDrawable.setColor(0xfffd7523);
			bonusDrawable.setCornerRadii(new float[] { PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5),
					PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5),
					PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5) });
			bonusTextView.setBackgroundDrawable(bonusDrawable);
			// Only zh_TW gets the Chinese badge text; every other language value, including one
			// not listed, ends with "Bonus".
			switch (Constant.language) {
			case "zh_TW":
				bonusTextView.setText("额外赠送");
				break;
			case "zh_CN":
				bonusTextView.setText("Bonus");
				break;
			case "en_EN":
				bonusTextView.setText("Bonus");
			default:
				bonusTextView.setText("Bonus");
			}
			boolean showBonus = false;
			// The badge depends on the first method of the group only; for example, a rebate rate
			// of 0, or a currencyAmount of 0, hides it even when other methods in the group have a
			// rebate.
			if (payMethodList.get(0).getRebateRate() > 0 && PayConstant.currencyAmount > 0){
				showBonus = true;
			}

			if (!showBonus){
				contentLayout.addView(group);
			}else {
				contentLayout.addView(group);
				contentLayout.addView(bonusTextView);
			}

			// The open arrow is group_down at 32 by 22 and the closed one is new_purchase_more at
			// 22 by 32, so the two images use swapped sizes.
			if (isOpen) {
				LinearLayout.LayoutParams arrow_iv_params = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 32),
						PayUtils.getPXWidth(mActivity, 22));
				arrow_iv_params.setMargins(PayUtils.getPXHeight(mActivity, 122), 0, 0, 0);
				arrow_iv.setLayoutParams(arrow_iv_params);
				arrow_iv.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "group_down"));
			} else {
				LinearLayout.LayoutParams arrow_iv_params = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 22),
						PayUtils.getPXWidth(mActivity, 32));
				arrow_iv_params.setMargins(PayUtils.getPXHeight(mActivity, 122), 0, 0, 0);
				arrow_iv.setLayoutParams(arrow_iv_params);
				arrow_iv.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_more"));
			}

			// 操作多终端列表
			if (isOpen) {

				// Rounds up to whole rows of three: 6 methods give 2 rows and 7 give 7 / 3 + 1 =
				// 3.
				int size = payMethodList.size();
				int lineSize;
				if (size % 3 == 0)
					lineSize = size / 3;
				else
					lineSize = size / 3 + 1;

				// The expanded height holds the 140 title line, the 2 divider and 140 per grid row. With
				// 3 rows it is 142 + 3 * 140 = 562 before PayUtils.getPXWidth scales it.
				layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						PayUtils.getPXWidth(mActivity, 142 + lineSize * 140)));
				// Switching to vertical stacks the title line, the divider and the grid rows under
				// one another, where the collapsed row keeps them side by side.
				layout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout firstLayout = new LinearLayout(mActivity);
				firstLayout.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.getPXWidth(mActivity, 140)));
				firstLayout.setOrientation(LinearLayout.HORIZONTAL);
				firstLayout.setGravity(Gravity.CENTER_VERTICAL);
				firstLayout.addView(contentLayout);
				firstLayout.addView(arrow_iv);
				layout.addView(firstLayout);

				View line = new View(mActivity);
				line.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.getPXWidth(mActivity, 2)));
				line.setBackgroundColor(Color.rgb(221, 221, 221));
				layout.addView(line);

				for (int i = 0; i < lineSize; i++) {

					LinearLayout lineLayout = new LinearLayout(mActivity);
					lineLayout.setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.getPXWidth(mActivity, 140)));
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					lineLayout.setBackgroundColor(Color.rgb(245, 245, 245));

					// j starts at the first index of row i, and the break after each index where
					// (j + 1) % 3 == 0 ends the row. With 7 methods the rows get [0,1,2], [3,4,5]
					// and [6], so only the last row can be short.
					for (int j = i * 3; j < payMethodList.size(); j++) {

						final PayMethod payMethod = payMethodList.get(j);

						RelativeLayout itemLayout = new RelativeLayout(mActivity);
						RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 323),
								PayUtils.getPXWidth(mActivity, 140));
						itemLayout.setLayoutParams(relativeParams);
						itemLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "gc_pay_method_bg"));

						ImageView imageView = new ImageView(mActivity);
						RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 162),
								PayUtils.getPXHeight(mActivity, 72));
						imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						imageView.setLayoutParams(imageParams);
						imageView.setBackgroundDrawable(XinydPictureUtils.getDrawable(
								Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/",
								payMethod.getMethodIcon() + ".png"));
						// Only the icon handles the click, not the surrounding cell, so a tap on
						// the cell's padding does nothing.
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								updateDefaultPayMethodList(payMethod);
							}
						});
						itemLayout.addView(imageView);

						lineLayout.addView(itemLayout);

						if ((j + 1) % 3 == 0)
							break;
					}
					layout.addView(lineLayout);
				}

			} else {// 收回多终端列表
				// When collapsed, the group image and arrow sit in the horizontal 120-high row set
				// up at the top.
				layout.addView(contentLayout);
				layout.addView(arrow_iv);
			}

		} else {
			// 不是特殊的终端 只有一个支付方式

			final PayMethod payMethod = payMethodList.get(0);

			ImageView tip_iv = new ImageView(mActivity);
			LinearLayout.LayoutParams tip_iv_params = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 36),
					PayUtils.getPXHeight(mActivity, 36));
			tip_iv_params.setMargins(PayUtils.getPXHeight(mActivity, 48), 0, 0, 0);
			tip_iv.setLayoutParams(tip_iv_params);
			tip_iv.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "paymthod_tip"));
			// The method code is compared case-insensitively. INVISIBLE rather than GONE keeps the
			// icon's space, so icons and names line up across single-method rows.
			if (payMethod.getMethodCode().equalsIgnoreCase("web_atm") || payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame"))
				tip_iv.setVisibility(View.VISIBLE);
			else
				tip_iv.setVisibility(View.INVISIBLE);
			tip_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The host window is told it is closed before the tip window opens. The tip
					// window's onOpened forwards to the host's onOpened, and its onClosed does
					// nothing.
					String tip = PayUtils.getWords("recharge_tip");
					if (payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame")) {
						// mycard
						if (mOnControlWindowListener != null)
							mOnControlWindowListener.onClosed();

						PayTipWindow w = new PayTipWindow(tip, PayUtils.getWords("mycard_pay_tip_content"),
								new PayConstant.onControlWindowListener() {

									@Override
									public void onOpened() {
										if (mOnControlWindowListener != null)
											mOnControlWindowListener.onOpened();
									}

									@Override
									public void onClosed() {
									}
								});
						w.showWindow();
					}
					// This is a separate if, not an else, but a code cannot equal both values, so
					// a click opens at most one tip window.
					if (payMethod.getMethodCode().equalsIgnoreCase("web_atm")) {
						// web_atm
						if (mOnControlWindowListener != null)
							mOnControlWindowListener.onClosed();

						PayTipWindow w = new PayTipWindow(tip, PayUtils.getWords("web_atm_text"),
								new PayConstant.onControlWindowListener() {

									@Override
									public void onOpened() {
										if (mOnControlWindowListener != null)
											mOnControlWindowListener.onOpened();
									}

									@Override
									public void onClosed() {
									}
								});

						w.showWindow();
					}
				}
			});

			ImageView imageView = new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 162),
					PayUtils.getPXHeight(mActivity, 72));
			iconParams.setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
			imageView.setLayoutParams(iconParams);
			imageView.setBackgroundDrawable(XinydPictureUtils.getDrawable(
					Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/",
					payMethod.getMethodIcon() + ".png"));

			// 名字+金额
			LinearLayout contentLayout = new LinearLayout(mActivity);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(
					new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 555), LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
			contentLayout.setGravity(Gravity.LEFT);

			// 终端名字
			TextView payMethodTextView = new TextView(mActivity);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 555),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
			payMethodTextView.setLayoutParams(textParams);
			payMethodTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 45));
			payMethodTextView.setTextColor(Color.BLACK);
			// The text may span two lines when the method carries a virtual balance.
			String detail = getContentWithBalance(payMethod);

			payMethodTextView.setText(detail);

			// bonus
			TextView bonusTextView = new TextView(mActivity);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentParams.setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
			bonusTextView.setLayoutParams(contentParams);
			bonusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
			bonusTextView.setTextColor(Color.WHITE);
			bonusTextView.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);
			GradientDrawable bonusDrawable = new GradientDrawable();
			bonusDrawable.setColor(0xfffd7523);
			bonusDrawable.setCornerRadii(new float[] { PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5),
					PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5),
					PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5) });
			bonusTextView.setBackgroundDrawable(bonusDrawable);
			switch (Constant.language) {
				case "zh_TW":
					bonusTextView.setText("额外赠送");
					break;
				case "zh_CN":
					bonusTextView.setText("Bonus");
					break;
				case "en_EN":
					bonusTextView.setText("Bonus");
				default:
					bonusTextView.setText("Bonus");
			}
			boolean showBonus = false;
			if (payMethod.getRebateRate() > 0 && PayConstant.currencyAmount > 0){
				showBonus = true;
			}
			// The name is always added; the badge follows it only when both the rebate rate and
			// currencyAmount are above zero.
			if (!showBonus){
				contentLayout.addView(payMethodTextView);
			}else {
				contentLayout.addView(payMethodTextView);
				contentLayout.addView(bonusTextView);
			}


			// Row order is tip icon, method icon, then the name and badge column.
			layout.addView(tip_iv);
			layout.addView(imageView);
			layout.addView(contentLayout);
		}

		return layout;
	}

	/**
	 * Only the first virtual balance is shown. For example, name X with an amount of 100 becomes
	 * X, a line break, the show_balance words, 100 and " )"; a null or empty list gives just the
	 * name.
	 */
	private String getContentWithBalance(PayMethod payMethod) {
		ArrayList<VirtualBalance> balances = payMethod.getVirtualBalanceList();
		if (balances == null || balances.size() == 0) {
			return payMethod.getMethodName();
		} else {
			return payMethod.getMethodName() + "\n" + PayUtils.getWords("show_balance") + balances.get(0).getVirtualAmount() + " )";
		}
	}

	/**
	 * Moves the chosen method to the front of the default list and reports the list. For example,
	 * picking C from [A,B,C] gives [C,A,B], and picking a new D gives [D,A,B]. When the method is
	 * already at index 0, or at index 3 or later, the order stays the same but the listener is
	 * still called.
	 */
	private void updateDefaultPayMethodList(PayMethod payMethod) {

		boolean isExist = false;
		int position = -1;

		for (int i = 0; i < canShowDefaultPayMethodList.size(); i++) {

			PayMethod m = canShowDefaultPayMethodList.get(i);

			// Methods are matched by payment unique id, not by object identity, and each entry in
			// the list is expected to have a non-null id.
			if (m.getPaymentUniqueId().equals(payMethod.getPaymentUniqueId())) {

				isExist = true;
				position = i;
				break;
			}
		}

		if (isExist) {

			if (position == 1) {

				canShowDefaultPayMethodList.remove(1);
				canShowDefaultPayMethodList.add(0, payMethod);
			} else if (position == 2) {

				canShowDefaultPayMethodList.remove(2);
				canShowDefaultPayMethodList.add(0, payMethod);
			}
		} else {

			// For a new method, the entry at index 2 is dropped to make room, so the list must
			// hold at least three entries here and keeps its size.
			canShowDefaultPayMethodList.remove(2);
			canShowDefaultPayMethodList.add(0, payMethod);
		}

		// The listener is set only by changeSelected. Grid icons exist only after changeSelected
		// has expanded a group, so grid taps are always reported.
		if (mOnChangeDefaultPayMethodsListener != null)
			mOnChangeDefaultPayMethodsListener.onChanged(canShowDefaultPayMethodList);
	}
}
