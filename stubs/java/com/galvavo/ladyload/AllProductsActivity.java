// Stand-in for the house-ad "more apps" screen: a plain page with a label; tap or Back closes it. No ads, no network.
package com.galvavo.ladyload;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AllProductsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		TextView text = new TextView(this);
		text.setText(label());
		text.setGravity(Gravity.CENTER);
		root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		setContentView(root);
	}

	String label()
	{
		return "More apps";
	}
}
