/*
 * Builds the cashier screen in code from the intent extras: a title with name, price and currency,
 * one button per offered pay type, and a Cancel button. Tapping a pay type closes the screen and
 * hands the order, with game_extra, to Yodo1PayHelper.startPay on the game activity held by
 * Yodo1Builder. Cancel and Back also close it, but they report status 2 with the order id to
 * Yodo1PayHelper.purchased. The extras must carry ProductData, because the title and both outcomes
 * read it.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.helper.ProductData;
import com.drateno.android.sdk.helper.Yodo1PayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier: shows the product and one button per pay type. Extras: ProductData, orientation,
 * game_extra and type (the PayType values to offer; without it, every available pay type). A
 * choice pays with that type from the game activity; Cancel or Back reports "not paid" (2).
 */
public class Yodo1PayActivity extends Activity {

	private ProductData productData;
	private String gameExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		productData = (ProductData) extras.getSerializable("ProductData");
		gameExtra = extras.getString("game_extra");
		// Any orientation value other than landscape gives sensor portrait, and so does a missing
		// extra, which reads as 0.
		setRequestedOrientation(extras.getInt("orientation") == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		List<PayType> payTypes = new ArrayList<>();
		int[] types = extras.getIntArray("type");
		if (types == null) {
			payTypes = Yodo1PayHelper.getInstance().getPayTypeList(this);
		} else {
			// Each int in "type" adds every PayType whose val() equals it, in the order given. An
			// unknown value adds no button, and a repeated value adds a second button for the same
			// type.
			for (int type : types) {
				for (PayType payType : PayType.values()) {
					if (payType.val() == type) {
						payTypes.add(payType);
					}
				}
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(productData.getProductName() + "  " + productData.getProductPrice() + " " + productData.getCurrency());
		layout.addView(title);
		for (final PayType payType : payTypes) {
			Button button = new Button(this);
			button.setText(label(payType));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The screen closes first. The pay then runs against the game activity, not
					// this one.
					finish();
					Yodo1PayHelper.getInstance().startPay(Yodo1Builder.getInstance().getActivity(), payType, productData, gameExtra);
				}
			});
			layout.addView(button);
		}
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		finish();
		Yodo1PayHelper.getInstance().purchased(2, productData.getOrderId(), productData, null);
	}

	private static String label(PayType payType) {
		switch (payType) {
			case wechat:
				return "WeChat Pay";
			case alipay:
				return "Alipay";
			case carriers:
				return "Carrier";
			default:
				return "Channel";
		}
	}
}
