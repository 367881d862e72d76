// Stand-in for the third-party RangeBar widget: a simple two-pin bar over whole-number ticks.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View
{
	public interface OnRangeBarChangeListener
	{
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
				String rightPinValue);
	}

	private static final float PADDING_DP = 16;
	private static final float RADIUS_DP = 10;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int tickStart = 0;
	private int tickEnd = 5;
	private int leftTick = 0;
	private int rightTick = 5;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context)
	{
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(4 * density);
		pinPaint.setColor(Color.rgb(0x33, 0x99, 0xcc));
		pinPaint.setStyle(Paint.Style.FILL);
	}

	public void setTickStart(float start)
	{
		tickStart = (int) start;
		if (tickEnd < tickStart)
		{
			tickEnd = tickStart;
		}
		resetPins();
	}

	public void setTickEnd(float end)
	{
		tickEnd = (int) end;
		// An end below the start is raised to the start, so a single tick is accepted, and
		// setTickStart does the same. The library's RangeBar instead throws
		// IllegalArgumentException when fewer than two ticks result.
		if (tickEnd < tickStart)
		{
			tickEnd = tickStart;
		}
		resetPins();
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener l)
	{
		listener = l;
	}

	private void resetPins()
	{
		leftTick = tickStart;
		rightTick = tickEnd;
		invalidate();
	}

	private float padding()
	{
		return PADDING_DP * getResources().getDisplayMetrics().density;
	}

	private float tickX(int tick)
	{
		float usable = getWidth() - 2 * padding();
		if (tickEnd == tickStart || usable <= 0)
		{
			return padding();
		}
		return padding() + usable * (tick - tickStart) / (tickEnd - tickStart);
	}

	private int nearestTick(float x)
	{
		float usable = getWidth() - 2 * padding();
		if (usable <= 0)
		{
			return tickStart;
		}
		float frac = (x - padding()) / usable;
		frac = Math.max(0f, Math.min(1f, frac));
		return tickStart + Math.round(frac * (tickEnd - tickStart));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		canvas.drawLine(padding(), y, getWidth() - padding(), y, linePaint);
		canvas.drawCircle(tickX(leftTick), y, radius, pinPaint);
		canvas.drawCircle(tickX(rightTick), y, radius, pinPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
		{
			return true;
		}
		int tick = nearestTick(event.getX());
		boolean moved = false;
		// Move the nearer pin; on a tie, the side of the touch picks it.
		int dLeft = Math.abs(tick - leftTick);
		int dRight = Math.abs(tick - rightTick);
		boolean useLeft = dLeft < dRight || (dLeft == dRight && tick < leftTick);
		if (useLeft)
		{
			if (tick != leftTick)
			{
				leftTick = Math.min(tick, rightTick);
				moved = true;
			}
		}
		else if (tick != rightTick)
		{
			rightTick = Math.max(tick, leftTick);
			moved = true;
		}
		if (moved)
		{
			invalidate();
		}
		if ((moved || action == MotionEvent.ACTION_UP) && listener != null)
		{
			listener.onRangeChangeListener(this, leftTick - tickStart, rightTick - tickStart, String.valueOf(leftTick),
					String.valueOf(rightTick));
		}
		return true;
	}
}
