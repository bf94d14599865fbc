package au.gov.pelvedex.transport.speedadviser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public class GradientBar extends View {

	public GradientBar(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw a black translucent background.
		Paint paint = new Paint();
		paint.setColor(Color.argb(0xB3, 0x00, 0x00, 0x00));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		// Draw a gradient
		paint = new Paint();
		// Both gradient colours have alpha 0xFF, so this layer covers the translucent fill
		// wherever it is drawn.
		paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.argb(0xFF, 164, 164, 164),
				Color.argb(0xFF, 132, 132, 132), Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		// Draw the 'border' lines, a light gray one on top and a slightly darker gray just below it.
		paint = new Paint();
		paint.setColor(Color.argb(0xFF, 195, 195, 195));
		// Drawn last, at y=0 and y=1, to form a two-pixel top edge over the gradient.
		canvas.drawLine(0, 0, getWidth(), 0, paint);
		
		paint.setColor(Color.argb(0xFF, 177, 177, 177));
		canvas.drawLine(0, 1, getWidth(), 1, paint);
	}
}
