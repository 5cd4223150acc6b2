/*
 * Renders a list of payment groups, one row per group, with one row highlighted as selected. The
 * caller passes the group list to the constructor and later calls changeSelected or changeRegion;
 * each updates state and calls notifyDataSetChanged, so the list calls getView again. getView
 * builds each row from the Constant.activity context, PayUtils-scaled sizes and images from the
 * pay/image folder under the app's external Downloads files directory. A group with more than one
 * method shows one group image, and a group with one method shows that method's icon and name. A
 * bonus badge is added when the first method's rebate rate and PayConstant.currencyAmount are both
 * positive.
 */
package com.bravalio.platform.android.pay.horizontal.adapter;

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
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;

public class PayMethodsAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, because assignment does not copy it. The constructor
     * replaces the empty initial list, so a null argument makes getCount throw.
     */
    private ArrayList<PayGroup> mPayGroups = new ArrayList<>();
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until
     * changeSelected is called. Nothing checks it against the list size, and an index past the end
     * matches no row.
     */
    private int selectedPosition = 0;
    /**
     * Read once from Constant.activity when the adapter is made, then used as the context for
     * every view built in getView.
     */
    private Activity mActivity;

    public PayMethodsAdapter(ArrayList<PayGroup> mPayGroups) {
        mActivity = Constant.activity;
        this.mPayGroups = mPayGroups;
    }

    @Override
    public int getCount() {
        return mPayGroups.size();
    }

    @Override
    public Object getItem(int i) {
        return mPayGroups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Every row is redrawn so the old highlight clears and the new one appears, since getView
     * decides each row's look only from selectedPosition.
     */
    public void changeSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The selection resets to 0 along with the list swap, so an index from the old list does not
     * carry over to a shorter or different new list.
     */
    public void changeRegion(ArrayList<PayGroup> mPayGroups) {
        selectedPosition = 0;
        this.mPayGroups = mPayGroups;
        notifyDataSetChanged();
    }

    /**
     * Ignores the recycled view and builds a new row on each call. The row's look depends on
     * whether position equals selectedPosition and whether the group holds more than one method.
     * Both branches read methods.get(0), so every group must hold at least one method, or this
     * throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PayGroup payGroup = mPayGroups.get(position);
        ArrayList<PayMethod> methods = payGroup.getMethods();
        LinearLayout mLl = new LinearLayout(mActivity);
        AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PayUtils.getPXHeight(mActivity, 120));
        mLl.setLayoutParams(layoutParam);
        mLl.setOrientation(LinearLayout.HORIZONTAL);
        mLl.setGravity(Gravity.CENTER_VERTICAL);
        // Only the row at selectedPosition gets the highlight background and a 15-unit orange bar on
        // its left. Margins below drop from 40 to 25 on that row, so content starts at the same
        // spot either way (15 + 25 = 40).
        if (position == selectedPosition) {
            mLl.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_pay_method"));
            View line = new View(mActivity);
            line.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 15), ViewGroup.LayoutParams.MATCH_PARENT));
            line.setBackgroundColor(Color.rgb(240, 167, 9));
            mLl.addView(line);
        } else {
            mLl.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "unselect_pay_method"));
        }
        // With several methods, the row shows one wide 641x72 group image named by the group's
        // code, with the badge stacked below it.
        if(methods.size()>1){
            PayMethod mPayMethodModel = methods.get(0);
            LinearLayout mLlImg = new LinearLayout(mActivity);
            mLlImg.setOrientation(LinearLayout.VERTICAL);
            mLlImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mLlImg.setGravity(Gravity.LEFT);
            ImageView img = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 641), PayUtils.getPXHeight(mActivity, 72));
            if (position == selectedPosition) {
                params.setMargins(PayUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            } else {
                params.setMargins(PayUtils.getPXWidth(mActivity, 40), 0, 0, 0);
            }
            img.setLayoutParams(params);
            // The path is the app's external Downloads files directory plus /pay/image/, so a
            // group code of card loads card.png from that folder.
            img.setBackgroundDrawable(XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payGroup.getGroupCode() + ".png"));
            TextView moneyTV = new TextView(mActivity);
            LinearLayout.LayoutParams moneyTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The badge takes the same left margin as the image, so both line up in the vertical
            // column.
            if (position == selectedPosition) {
                moneyTVParams.setMargins(PayUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            } else {
                moneyTVParams.setMargins(PayUtils.getPXWidth(mActivity, 40), 0, 0, 0);
            }
            moneyTV.setLayoutParams(moneyTVParams);
            // The text size is set in raw pixels scaled from width units, so it follows the screen
            // size like the other dimensions.
            moneyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
            moneyTV.setTextColor(Color.WHITE);

            moneyTV.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xfffd7523);
            // GradientDrawable takes an x and a y radius for each of the four corners, so eight
            // equal 5-unit values round every corner evenly.
            drawable.setCornerRadii(new float[]{PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5)});
            moneyTV.setBackgroundDrawable(drawable);
            // The label follows Constant.language: zh_TW gets the Chinese text, and every other
            // value, en_EN included, ends up with Bonus.
            switch (Constant.language) {
                case "zh_TW":
                    moneyTV.setText("额外赠送");
                    break;
                case "en_EN":
                    moneyTV.setText("Bonus");
                default:
                    moneyTV.setText("Bonus");
                    break;
            }

            mLlImg.addView(img);
            // The badge is built in every case but added only when the first method's rebate rate
            // and PayConstant.currencyAmount are both above 0. Rebates of the group's other
            // methods are not checked.
            if (mPayMethodModel.getRebateRate() > 0 && PayConstant.currencyAmount > 0) {
                mLlImg.addView(moneyTV);
            }
            mLl.addView(mLlImg);
        }else{
            // With a single method, the row shows a 162x72 icon named by the method's icon field,
            // followed by a 555-wide column holding the method name and the optional badge.
            PayMethod mPayMethodModel = methods.get(0);
            ImageView img = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 162), PayUtils.getPXHeight(mActivity, 72));
            if (position == selectedPosition) {
                params.setMargins(PayUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            } else {
                params.setMargins(PayUtils.getPXWidth(mActivity, 40), 0, 0, 0);
            }
            img.setLayoutParams(params);
            img.setBackgroundDrawable(XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", mPayMethodModel.getMethodIcon() + ".png"));

            LinearLayout mLlMethod = new LinearLayout(mActivity);
            mLlMethod.setOrientation(LinearLayout.VERTICAL);
            mLlMethod.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 555), LinearLayout.LayoutParams.WRAP_CONTENT));
            mLlMethod.setGravity(Gravity.LEFT);
            TextView payName = new TextView(mActivity);
            LinearLayout.LayoutParams payNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            payNameParams.setMargins(PayUtils.getPXWidth(mActivity, 30), 0, 0, 0);
            payName.setLayoutParams(payNameParams);
            payName.setBackgroundColor(Color.TRANSPARENT);
            payName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));

            // The name colour also marks selection: blue on the selected row, dark grey on the
            // others.
            if (position == selectedPosition) {
                payName.setTextColor(Color.rgb(51, 138, 236));
            } else {
                payName.setTextColor(Color.rgb(49, 49, 49));
            }


            payName.setText(mPayMethodModel.getMethodName());
            // Long names stay on one line, capped at 12 ems and cut with an ellipsis at the end,
            // so the text column keeps a single name line.
            payName.setSingleLine(true);
            payName.setMaxEms(12);
            payName.setEllipsize(TextUtils.TruncateAt.END);

            TextView moneyTV = new TextView(mActivity);
            LinearLayout.LayoutParams payTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Indented by 30 like the name above it, so the badge lines up with the name in the
            // column.
            payTVParams.setMargins(PayUtils.getPXHeight(mActivity, 30), 0, 0, 0);
            moneyTV.setLayoutParams(payTVParams);
            moneyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
            moneyTV.setTextColor(Color.WHITE);
            moneyTV.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xfffd7523);
            drawable.setCornerRadii(new float[]{PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5)});
            moneyTV.setBackgroundDrawable(drawable);
            switch (Constant.language) {
                case "zh_TW":
                    moneyTV.setText("额外赠送");
                    break;
                case "en_EN":
                    moneyTV.setText("Bonus");
                default:
                    moneyTV.setText("Bonus");
                    break;
            }
            // The name is added in both cases, and the badge follows it only under the same rebate
            // and amount test as the multi-method branch.
            if (mPayMethodModel.getRebateRate() > 0 && PayConstant.currencyAmount > 0) {
                mLlMethod.addView(payName);
                mLlMethod.addView(moneyTV);
            } else {
                mLlMethod.addView(payName);
            }
            // The icon follows the orange bar when the row is selected, so the row reads bar,
            // icon, text column from left to right.
            mLl.addView(img);
            mLl.addView(mLlMethod);
        }

        return mLl;
    }
}
