package com.dev.beautydiary;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dev.beautydiary.activity.HomeActivity;

/**
 * The start of the app here (not a test: `mvn test -Dtest=AppStart`): the backend stand-in, the launcher
 * activity with the manifest's Application, the home screen's texts printed and a screenshot in target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		final HomeActivity activity = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView list = (RecyclerView) activity.findViewById(R.id.card_list);
				return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
			}
		});
		Thread.sleep(1000);
		idleFor(1000);
		View root = activity.getWindow().getDecorView();
		System.out.println(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
