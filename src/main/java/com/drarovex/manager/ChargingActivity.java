/*
 * Plays a one-time sun-ray splash animation on the first launch, then opens MainActivity. onCreate
 * binds the views and the preferences file, then initializeLogic checks for the "isFirstLaunch"
 * key. If the key is present, MainActivity starts at once with no transition. If not, a Timer
 * fires after 100 ms, switches to the UI thread and calls _Animation. _Animation builds an overlay
 * of a radial glow and 20 rays around the image, plays every animator together, and when they
 * finish it removes the overlay, writes the key and moves on to MainActivity.
 */
package com.drarovex.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChargingActivity extends AppCompatActivity {

	/**
	 * Used for one delayed task only; onDestroy cancels it, so a task still pending when the
	 * activity is destroyed is dropped.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linearLayout;
	private ImageView imageView;
	
	private SharedPreferences preferences;

	/**
	 * Used only on the already-launched path; the path after the animation builds its own Intent.
	 */
	private Intent launchIntent = new Intent();
	private TimerTask timerTask;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.charging);
		// Must run before initializeLogic, which reads preferences and imageView.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linearLayout = findViewById(R.id.linear2);
		imageView = findViewById(R.id.imageview1);
		// The first-launch key is read from and written to this private file named "s"; the write
		// happens after the animation, and the read happens on the next start.
		preferences = getSharedPreferences("s", Activity.MODE_PRIVATE);
	}
	
	private void initializeLogic() {
		// Only the key's presence is tested, so the stored string is never compared; once written,
		// every later start goes straight to MainActivity.
		if (preferences.contains("isFirstLaunch")) {
			
			launchIntent.setClass(getApplicationContext(), MainActivity.class);
			_noAnimation(launchIntent);
			startActivity(launchIntent);
			// finish takes this activity off the back stack, so Back from MainActivity does not
			// return here.
			finish();
			
		}
		else {
			
			// Stays hidden until _Animation fades it in.
			imageView.setVisibility(View.INVISIBLE);
			
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, and views may only be changed on
					// the UI thread, so the animation is posted there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							_Animation();
							
						
						}
					});
				}
			};
			// One-shot; together with the 100 ms post inside _Animation, the overlay is built
			// about 200 ms after startup.
			_timer.schedule(timerTask, 100);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Bounds are inclusive; for example, min 1 and max 6 gives nextInt(6), which is 0..5, plus
		// 1, so 1..6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Walks only the stored entries and keeps those whose value is true; for example, {2:true,
		// 5:false} yields [2.0].
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels with the display density; for example, 16 at density 2.0 returns
		// 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	/**
	 * Changes the given intent in place; the caller still has to start it.
	 */
	public void _noAnimation(final Intent _intent) {
		_intent.addFlags(
			
		Intent.FLAG_ACTIVITY_NO_ANIMATION
		);
	}
    
	/**
	 * Runs on the main thread, so the Handler below posts to the main looper. Resetting visibility
	 * and alpha first keeps the image from showing at full opacity before its fade-in.
	 */
	public void _Animation() {
        imageView.setVisibility(View.INVISIBLE);
        imageView.setAlpha(0f); // Tam görünmez yap
        
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            // Güneş ışınları animasyonu
            imageView.setVisibility(View.VISIBLE);
            // Visible but fully transparent, so imageFadeIn can bring it in from 0 starting at 300
            // ms.
            imageView.setAlpha(0f);
            
            // Donanım hızlandırmayı aktifleştir
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            
            // Mevcut görünüm üzerine ışınlar çiz
            ViewGroup parent = ((Activity) imageView.getContext())
                    .findViewById(android.R.id.content);
            
            // Işınları göstermek için şeffaf bir container oluştur
            final FrameLayout rayContainer = new FrameLayout(imageView.getContext());
            // The overlay fills android.R.id.content, so child margins use the same origin as the
            // x and y computed below.
            rayContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // containerFade raises the overlay to 1 over 400 ms, and rayFadeOut takes it back to 0
            // from 2200 to 3200 ms.
            rayContainer.setAlpha(0f);
            
            // Görüntünün konumunu al
            int[] location = new int[2];
            // The margins are inside android.R.id.content, so the image's screen position is taken
            // relative to that container, whatever bar lies above it.
            imageView.getLocationOnScreen(location);
            int[] parentLocation = new int[2];
            parent.getLocationOnScreen(parentLocation);
            // For example, an image at screen (100, 400) inside content at (0, 80) gives x=100,
            // y=320. If the image has not been laid out, width and height are 0, so the glow size
            // and ray radius are 0.
            int x = location[0] - parentLocation[0];
            int y = location[1] - parentLocation[1];
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            
            // Merkez noktasını hesapla
            final int centerX = x + width / 2;
            final int centerY = y + height / 2;
            
            // Merkezde bir glow (parlaklık) görünümü oluştur
            View glow = new View(imageView.getContext());
            GradientDrawable glowDrawable = new GradientDrawable();
            glowDrawable.setShape(GradientDrawable.OVAL);
            // Each color is an ARGB hex string whose first byte is alpha; the last stop is fully
            // transparent, so the oval fades out at its rim.
            glowDrawable.setColors(new int[]{
                Color.parseColor("#40FFEB3B"),  // sarı parlak merkez
                Color.parseColor("#25FFD54F"),  // amber
                Color.parseColor("#15FFA726"),  // turuncu amber
                Color.parseColor("#00FFFFFF")   // şeffaf
            });
            glowDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            glow.setBackground(glowDrawable);
            
            // Glow boyutlarını ayarla (görüntünün iki katı)
            int glowSize = Math.max(width, height) * 2;
            FrameLayout.LayoutParams glowParams = new FrameLayout.LayoutParams(glowSize, glowSize);
            // The glow is centered on the image and may extend past the overlay. For example, a
            // 300x240 image with centerX 250 gives glowSize 600 and leftMargin -50.
            glowParams.leftMargin = centerX - glowSize / 2;
            glowParams.topMargin = centerY - glowSize / 2;
            glow.setLayoutParams(glowParams);
            glow.setAlpha(0f);
            
            rayContainer.addView(glow);
            
            // Işınlar oluştur - Uzun ve dağınık ışınlar
            int numRays = 20;
            // Rays are added after the glow, so the glow is child 0 and the rays are children 1 to
            // 20; the animator loop below depends on this order.
            for (int i = 0; i < numRays; i++) {
                View ray = new View(imageView.getContext());
                GradientDrawable rayDrawable = new GradientDrawable();
                rayDrawable.setShape(GradientDrawable.RECTANGLE);
                
                // Işın renkleri - sarı-turuncu gradient
                boolean warmRay = (i % 3 == 0); // Her üçüncü ışın daha sıcak renk
                
                // i%3==0 holds for i=0,3,...,18, so 7 rays are warm and 13 are pale. Warm rays are
                // 6–9 px thick and pale rays 3–4 px.
                if (warmRay) {
                    // Sıcak, turuncu/amber ışınlar
                    rayDrawable.setColors(new int[]{
                        Color.parseColor("#00FFFFFF"),
                        Color.parseColor("#45FFF9C4"),
                        Color.parseColor("#65FFEB3B"), // sarı merkez
                        Color.parseColor("#70FFC107"),
                        Color.parseColor("#50FF9800"),
                        Color.parseColor("#00FF6F00"),
                    });
                } else {
                    // Soluk, açık sarı ışınlar
                    rayDrawable.setColors(new int[]{
                        Color.parseColor("#00FFFFFF"),
                        Color.parseColor("#25FFFACD"),
                        Color.parseColor("#40FFEB3B"), // sarı merkez
                        Color.parseColor("#35FFC107"),
                        Color.parseColor("#00FF9800"),
                    });
                }
                
                rayDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                rayDrawable.setCornerRadius(2);
                ray.setBackground(rayDrawable);
                
                // Eşit aralıklı açılar, küçük rastgele sapma ile
                float angle = (360f / numRays) * i + (float)(Math.random() * 15 - 7.5);
                
                // Işınların merkezden başlangıç uzaklığı ve uzunluğu
                int radius = Math.max(width, height) / 3;
                // Each ray is spaced 18 degrees (360/20) plus jitter in [-7.5, 7.5). Lengths are
                // raw pixels from 250 to 549, not scaled by density.
                int rayLength = 250 + (int)(Math.random() * 300);
                
                // Işın kalınlıklarını çeşitli yap
                int rayThickness = warmRay ? (6 + (int)(Math.random() * 4)) : (3 + (int)(Math.random() * 2));
                
                // Işını döndür ve konumla
                double radians = Math.toRadians(angle);
                // A ray starts on a circle of radius max(w,h)/3 around the center, not at the
                // center. For example, radius 100 at 90 degrees gives (centerX, centerY+100),
                // below the center because screen y grows downward.
                int rayX = (int)(centerX + radius * Math.cos(radians));
                int rayY = (int)(centerY + radius * Math.sin(radians));
                
                // LayoutParams
                FrameLayout.LayoutParams rayParams = new FrameLayout.LayoutParams(rayLength, rayThickness);
                rayParams.leftMargin = rayX;
                rayParams.topMargin = rayY - rayThickness / 2; // Orta hizalama
                ray.setLayoutParams(rayParams);
                
                // Işını döndür ve merkeze doğru ayarla
                ray.setRotation(angle);
                // The pivot is the middle of the left edge, which is the ray's start point, so the
                // rotation aims it outward and scaleX grows it away from the center.
                ray.setPivotX(0); // Başlangıç noktası sol kenar
                ray.setPivotY(rayThickness / 2f);
                
                // Başlangıç animasyonu için - uzunluk sıfır
                ray.setScaleX(0f);
                ray.setAlpha(0f);
                
                rayContainer.addView(ray);
            }
            
            // RayContainer'ı ebeveyn görünüme ekle
            parent.addView(rayContainer);
            
            // Glow animasyonu
            ObjectAnimator glowFade = ObjectAnimator.ofFloat(glow, "alpha", 0f, 1f);
            // Glow fades in from 50 to 850 ms.
            glowFade.setDuration(800);
            glowFade.setStartDelay(50);
            glowFade.setInterpolator(new DecelerateInterpolator());
            
            // RayContainer görünürlük animasyonu
            ObjectAnimator containerFade = ObjectAnimator.ofFloat(rayContainer, "alpha", 0f, 1f);
            containerFade.setDuration(400);
            containerFade.setStartDelay(0);
            
            // Işınlar için animator seti
            final AnimatorSet rayAnimatorSet = new AnimatorSet();
            List<Animator> rayAnimators = new ArrayList<>();
            
            for (int i = 1; i < rayContainer.getChildCount(); i++) {
                View ray = rayContainer.getChildAt(i);
                // Rays start one after another, 40 ms apart; for example, the last ray (child 20)
                // starts at 760 ms.
                final int delay = (i - 1) * 40; // Işınlar sırayla başlar
                
                // Işın açılma animasyonu
                ObjectAnimator rayGrow = ObjectAnimator.ofFloat(ray, "scaleX", 0f, 1f);
                rayGrow.setDuration(700);
                rayGrow.setStartDelay(delay);
                rayGrow.setInterpolator(new DecelerateInterpolator(1.5f));
                
                // Işın parıltısı animasyonu
                ObjectAnimator rayFade = ObjectAnimator.ofFloat(ray, "alpha", 0f, 1f);
                rayFade.setDuration(600);
                rayFade.setStartDelay(delay);
                rayFade.setInterpolator(new AccelerateDecelerateInterpolator());
                
                // Işın titreşimi
                ObjectAnimator rayPulse = ObjectAnimator.ofFloat(ray, "scaleX", 1f, 1.08f, 0.98f, 1f);
                // Starts 800 ms after the ray's own start, after the 700 ms grow has ended, and
                // plays once.
                rayPulse.setDuration(1200);
                rayPulse.setStartDelay(delay + 800);
                rayPulse.setInterpolator(new AccelerateDecelerateInterpolator());
                rayPulse.setRepeatCount(0);
                
                // Alpha titreşimi - parıltı
                ObjectAnimator rayAlpha = ObjectAnimator.ofFloat(ray, "alpha", 1f, 0.75f, 1f);
                // Starts at delay+1000, after the 600 ms fade-in, and dips the ray to 0.75 and
                // back.
                rayAlpha.setDuration(800);
                rayAlpha.setStartDelay(delay + 1000);
                rayAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
                
                rayAnimators.add(rayGrow);
                rayAnimators.add(rayFade);
                rayAnimators.add(rayPulse);
                rayAnimators.add(rayAlpha);
            }
            
            // Tüm ışın animasyonlarını birleştir
            rayAnimatorSet.playTogether(rayAnimators);
            
            // Orijinal görüntünün animasyonu
            ObjectAnimator imageFadeIn = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
            // The image fades in and scales from 0.92 to 1 between 300 and 1300 ms;
            // OvershootInterpolator(0.5) goes slightly past 1 before settling.
            imageFadeIn.setDuration(1000);
            imageFadeIn.setStartDelay(300);
            imageFadeIn.setInterpolator(new DecelerateInterpolator(1.2f));
            
            // Işıklı büyüme efekti
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.92f, 1f);
            scaleX.setDuration(1000);
            scaleX.setStartDelay(300);
            scaleX.setInterpolator(new OvershootInterpolator(0.5f));
            
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.92f, 1f);
            scaleY.setDuration(1000);
            scaleY.setStartDelay(300);
            scaleY.setInterpolator(new OvershootInterpolator(0.5f));
            
            // Tüm ışınları yavaşça kaybet
            ObjectAnimator rayFadeOut = ObjectAnimator.ofFloat(rayContainer, "alpha", 1f, 0f);
            // Runs from 2200 to 3200 ms. This is the last animator to finish (the last ray's pulse
            // ends at 2760 ms), so onAnimationEnd fires about 3200 ms after start.
            rayFadeOut.setDuration(1000);
            rayFadeOut.setStartDelay(2200);
            rayFadeOut.setInterpolator(new AccelerateInterpolator(1.2f));
            
            // Tüm animasyonları birleştir
            final AnimatorSet animatorSet = new AnimatorSet();
            // Every animator starts at once, so only their start delays set the order on screen.
            animatorSet.playTogether(
                    glowFade,
                    containerFade,
                    rayAnimatorSet,
                    imageFadeIn, 
                    scaleX, 
                    scaleY,
                    rayFadeOut
            );
            
            // Animasyon sonunda temizleme ve ana aktiviteye geçiş
            animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                // Marks the image as transiently animated for the whole run; onAnimationEnd clears
                // the flag again, keeping set and clear paired.
                @Override
                public void onAnimationStart(Animator animation) {
                    // Animasyon süresince görünümü geçici durumda tut
                    imageView.setHasTransientState(true);
                }
                
                // Drops the hardware layer set before the animation and detaches the overlay only
                // if it still has a parent.
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Donanım hızlandırmayı devre dışı bırak
                    imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                    imageView.setHasTransientState(false);
                    
                    // RayContainer'ı animasyon sonunda kaldır
                    if (parent != null && rayContainer.getParent() != null) {
                        parent.removeView(rayContainer);
                    }
                    
                    // Ana aktiviteye geçiş yap
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            
                            // commit writes synchronously before MainActivity starts, so the key
                            // is already present the next time initializeLogic runs.
                            preferences.edit().putString("isFirstLaunch", "false").commit();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        }
                    }, 200);
                }
            });
            
            // Animasyonu başlat
            animatorSet.start();
            
        }}, 100);
    }
}
