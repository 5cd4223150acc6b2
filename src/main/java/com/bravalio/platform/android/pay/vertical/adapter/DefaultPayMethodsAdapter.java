/*
 * Builds the rows of a payment-method list, one horizontal row per PayMethod. The adapter keeps
 * the method list, the selected index and the current currency id, and changePayMethod updates the
 * last two and calls notifyDataSetChanged so that every row is rebuilt. getView assembles each row
 * from four parts: a tip icon, the method image loaded from app storage, a text column, and a
 * selection marker. The text column takes its text from getContentWithBalance and may add a bonus
 * badge. Tapping the tip icon calls the outer listener's onClosed, then shows a PayTipWindow whose
 * onOpened is forwarded back to that listener.
 */
package com.bravalio.platform.android.pay.vertical.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.VirtualBalance;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.pay.vertical.PayTipWindow;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;

public class DefaultPayMethodsAdapter extends BaseAdapter {
	
	private ArrayList<PayMethod> mPayMethodList;
	private Activity mActivity;
	/**
	 * Starts at 0, so the first row shows as selected until changePayMethod picks another one.
	 */
	private int mSelectedIndex = 0;

	/**
	 * getContentWithBalance calls equals on this value, so it must not be null when a method has
	 * virtual balances.
	 */
	private String mCurrentCurrencyId;
	
	private PayConstant.onControlWindowListener mOnControlWindowListener;
	
	public DefaultPayMethodsAdapter(ArrayList<PayMethod> paymethods, String currentCurrencyId, PayConstant.onControlWindowListener onControlWindowListener){
		// All views are built with this activity, so Constant.activity must be set before the
		// adapter is created.
		mActivity = Constant.activity;
		mPayMethodList = paymethods;
		mCurrentCurrencyId = currentCurrencyId;
		mOnControlWindowListener = onControlWindowListener;
	}
	

	/**
	 * The position is not range-checked; a value outside 0..getCount()-1 leaves no row marked as
	 * selected.
	 */
	public void changePayMethod(int position, String currentCurrencyId){
		mSelectedIndex = position;
		mCurrentCurrencyId = currentCurrencyId;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mPayMethodList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPayMethodList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Returns 0 for every row, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new view tree.
		final PayMethod payMethod = mPayMethodList.get(position);

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayUtils.getPXWidth(mActivity, 120)));
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView paymethod_tip = new ImageView(mActivity);
		paymethod_tip.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 36), PayUtils.getPXHeight(mActivity, 36)));
        paymethod_tip.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "paymthod_tip"));
		// The tip icon is shown only for web_atm and mycard_ingame, compared without regard to
		// case. Using INVISIBLE rather than GONE keeps its 36-unit slot, so method images line up
		// across all rows.
		if(!payMethod.getMethodCode().equalsIgnoreCase("web_atm") && !payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame")){
			paymethod_tip.setVisibility(View.INVISIBLE);
		}else{
			paymethod_tip.setVisibility(View.VISIBLE);
		}
        paymethod_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = PayUtils.getWords("recharge_tip");
				// First the outer listener's onClosed is called. The tip window's onOpened then
				// calls the outer listener's onOpened, while the tip's own onClosed does nothing.
				if(payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame")){
					if(mOnControlWindowListener != null){
						mOnControlWindowListener.onClosed();
					}
					PayTipWindow tipWindow = new PayTipWindow(title, PayUtils.getWords("mycard_pay_tip_content"), 
							new PayConstant.onControlWindowListener() {
								@Override
								public void onOpened() {
									if(mOnControlWindowListener != null){
										mOnControlWindowListener.onOpened();
									}
								}
	
								@Override
								public void onClosed() {
	
								}
					});
					tipWindow.showWindow();
				}
				// This branch works like the mycard_ingame branch above but takes the tip text
				// from the web_atm_text key.
				if(payMethod.getMethodCode().equalsIgnoreCase("web_atm")){
					if(mOnControlWindowListener != null){
						mOnControlWindowListener.onClosed();
					}
					PayTipWindow tipWindow = new PayTipWindow(title, PayUtils.getWords("web_atm_text"), 
							new PayConstant.onControlWindowListener() {
								@Override
								public void onOpened() {
									if(mOnControlWindowListener != null){
										mOnControlWindowListener.onOpened();
									}
								}
	
								@Override
								public void onClosed() {
	
								}
					});
					tipWindow.showWindow();
				}
			}
		});
		
		ImageView paymethod_image = new ImageView(mActivity);
		LinearLayout.LayoutParams paymethod_layout = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 162), PayUtils.getPXHeight(mActivity, 72));
		paymethod_layout.setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
		paymethod_image.setLayoutParams(paymethod_layout);
		// Icons are read from pay/image under the app's external downloads directory, with each
		// file named after the method's icon plus ".png".
		String path = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/";
		paymethod_image.setBackgroundDrawable(XinydPictureUtils.getDrawable(path, payMethod.getMethodIcon() + ".png"));
		
		// text layout
		
		LinearLayout paymethod_text_layout = new LinearLayout(mActivity);
		paymethod_text_layout.setOrientation(LinearLayout.VERTICAL);
		// The column has a fixed scaled width of 555, so the marker after it sits at the same
		// position whatever the text length.
		LinearLayout.LayoutParams paymethod_text_params = new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 555), ViewGroup.LayoutParams.WRAP_CONTENT);
		paymethod_text_params.setMargins(PayUtils.getPXHeight(mActivity, 17), 0, 0, 0);
		paymethod_text_layout.setLayoutParams(paymethod_text_params);
		paymethod_text_layout.setGravity(Gravity.LEFT);
		
		TextView paymethod_text = new TextView(mActivity);
		paymethod_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity,45));
		paymethod_text.setTextColor(Color.BLACK);

		String methodTypeName = getContentWithBalance(payMethod);
		paymethod_text.setText(methodTypeName);
		
		TextView bonus_text = new TextView(mActivity);
		bonus_text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bonus_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
		bonus_text.setTextColor(Color.WHITE);
		bonus_text.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);
		GradientDrawable drawable = new GradientDrawable();//创建drawable
		// The value is ARGB, and its top byte gives a fully opaque fill.
		drawable.setColor(0xfffd7523);
		// The eight values are x/y radius pairs for the four corners, all set to 5 scaled units.
		drawable.setCornerRadii(new float[]{PayUtils.getPXHeight(mActivity,5),PayUtils.getPXHeight(mActivity,5),PayUtils.getPXHeight(mActivity,5),
				PayUtils.getPXHeight(mActivity,5),PayUtils.getPXHeight(mActivity,5),PayUtils.getPXHeight(mActivity,5),PayUtils.getPXHeight(mActivity,5),PayUtils.getPXHeight(mActivity,5)});
		bonus_text.setBackgroundDrawable(drawable);
		
		// Only zh_TW gets its own label; en_EN and every other language fall through to "Bonus".
		switch(Constant.language){
		case "zh_TW":
			bonus_text.setText("额外赠送");
			break;
		case "en_EN":
			bonus_text.setText("Bonus");
			break;
		default:
			bonus_text.setText("Bonus");
			break;
		}
		// The badge goes below the name only when both values are positive. For example, a rebate
		// rate of 0.1 with PayConstant.currencyAmount at 0 shows no badge.
		if(payMethod.getRebateRate() > 0 && PayConstant.currencyAmount > 0){
			paymethod_text_layout.addView(paymethod_text);
			paymethod_text_layout.addView(bonus_text);
		}else{
			paymethod_text_layout.addView(paymethod_text);
		}

		
		ImageView selected_icon = new ImageView(mActivity);
		selected_icon.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 50), PayUtils.getPXHeight(mActivity, 50)));
		
		if(position == mSelectedIndex){
			selected_icon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_method_selected"));
		}else{
			selected_icon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_method_unselected"));
		}		
		// The order of addView calls sets the left-to-right order: tip, image, text, marker.
		layout.addView(paymethod_tip);
		layout.addView(paymethod_image);
		layout.addView(paymethod_text_layout);
		layout.addView(selected_icon);
		return layout;
	}
	
	/**
	 * Returns the method name alone when the method has no virtual balances. Otherwise it returns
	 * the name, a newline, the show_balance word, an amount and " )". With balances [USD 5, TWD
	 * 100] and current currency TWD, the amount is 100. With JPY there is no match, so the first
	 * entry's amount 5 is used.
	 */
	private String getContentWithBalance(PayMethod payMethod){
		// payment virtual balance
		String result = payMethod.getMethodName();
		ArrayList<VirtualBalance> virtualBalanceList = payMethod.getVirtualBalanceList();
		if(virtualBalanceList != null && virtualBalanceList.size() != 0){
			// The result is cleared so that the empty check after the loop can tell that no
			// currency matched.
			result = "";
			for(int i = 0; i < virtualBalanceList.size(); i++){
				VirtualBalance virtualBalance = virtualBalanceList.get(i);
				if(!mCurrentCurrencyId.equals(virtualBalance.getCurrencyId())){
					continue;
				}
				// The first matching balance wins, and the loop stops there.
				result = payMethod.getMethodName() + "\n" + PayUtils.getWords("show_balance") + virtualBalance.getVirtualAmount() + " )";
				break;
			}
			// no balance in the current currency: fall back to the first one
			if(TextUtils.isEmpty(result)){
				result = payMethod.getMethodName() + "\n" + PayUtils.getWords("show_balance") + virtualBalanceList.get(0).getVirtualAmount() + " )";
			}
		}
		return result;
	}

}
