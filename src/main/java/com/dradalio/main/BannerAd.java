package com.dradalio.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Builds and animates a banner from a slot's title, description, image and a 16-field animation
 * string.
 */
final class BannerAd
{

    public BannerAd()
    {
        // These sizes match the 7 integer and 9 float fields that show() parses.
        animationInts = new int[7];
        animationFloats = new float[9];
        new LinearLayout.LayoutParams(-1, -1);
    }

    /**
     * Builds the view tree in container, attaches the layout animation and posts ShowAdTask. Call
     * it only after show() has filled the fields it reads.
     */
    private void buildLayout(final Context context)
    {
    	int bannerWidth;
    	int bannerHeight;
    	
    	Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
    	int ori = mConfiguration.orientation; //获取屏幕方向
    	if (ori == Configuration.ORIENTATION_LANDSCAPE) {
    	//横屏
    		bannerWidth = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    		// In both orientations the width is the short screen side, and the height is the long
    		// side scaled by animationInts[6]/533. For example, 1066 pixels and 50 give 100.
    		bannerHeight = (int)(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels/533.0 * animationInts[6]);
    	} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
    	//竖屏
    		bannerWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    		bannerHeight = (int)(context.getApplicationContext().getResources().getDisplayMetrics().heightPixels/533.0 * animationInts[6]);
    	} else {
    		bannerWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    		bannerHeight = (int)(context.getApplicationContext().getResources().getDisplayMetrics().heightPixels/533.0 * animationInts[6]);
    	}
    	container = new RelativeLayout(context);
        final LinearLayout bannerLayout = new LinearLayout(context);
        bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
        bannerLayout.setGravity(Gravity.CENTER_VERTICAL);
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
        final ImageView imageView;
    	// Type "0" draws the image, a logo overlay and two text lines on the asset background. Any
    	// other type shows only the image, and a null type leaves the layout empty.
    	if(bannerType != null) {
            if(bannerType.equals("0")) {
        		if(backgroundImage == null) {
        			try {
						backgroundImage = AssetBitmap.load("adimage/beijing.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        		
        		Bitmap bitmap = backgroundImage.getBitmap();
                	bannerLayout.setBackgroundDrawable(new BitmapDrawable(bitmap) );
            	RelativeLayout bannerImage = new RelativeLayout(context);
	            if(image != null) {
	                imageView = new ImageView(context);
	                imageView.setImageBitmap(image);
	                // The image is kept two pixels under the banner height with a one-pixel
	                // top-left pad. The logo added after it covers the full-height square on top.
	                imageView.setLayoutParams(new LinearLayout.LayoutParams(bannerHeight -2, bannerHeight -2));
	                imageView.setPadding(1,1,0,0);
	                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	                bannerImage.addView(imageView);
	                
	                if(logoImage == null) {
	        			try {
							logoImage = AssetBitmap.load("adimage/log.png");
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	                ImageView tlImage = new ImageView(context);
	                tlImage.setImageBitmap(logoImage.getBitmap());
	                tlImage.setPadding(0,0,0,0);
	                tlImage.setLayoutParams(new LinearLayout.LayoutParams(bannerHeight, bannerHeight));
	                tlImage.setScaleType(ImageView.ScaleType.FIT_XY);
	                bannerImage.addView(tlImage);
	            }
	            bannerLayout.addView(bannerImage);
                LinearLayout bannerTextLayout = new LinearLayout(context);
                bannerTextLayout.setOrientation(LinearLayout.VERTICAL);
                bannerTextLayout.setGravity(Gravity.CENTER_VERTICAL);
                final TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setSingleLine();
                titleView.setTextSize(AdManager.textSize);
                titleView.setShadowLayer(0.0F, 0.0F, 0.0F, AdManager.strokeColor);
                System.out.print("banner_h = " + bannerHeight);
                // Below 45 pixels of height the bottom padding is dropped so both lines fit.
                titleView.setPadding(2, 1, 0, (bannerHeight < 45)? 0: 3);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setTextColor(AdManager.textColor);
                bannerTextLayout.addView(titleView);
                final TextView descriptionView = new TextView(context);
                descriptionView.setText(subtitle);
                descriptionView.setSingleLine();
                // The description is 4 units smaller than the title.
                descriptionView.setTextSize(AdManager.textSize - 4);
                descriptionView.setShadowLayer(0.0F, 0.0F, 0.0F, AdManager.strokeColor);
                descriptionView.setPadding(2, 0, 4, 4);
                descriptionView.setGravity(Gravity.CENTER_VERTICAL);
                descriptionView.setTextColor(0xff333333);
                bannerTextLayout.addView(descriptionView);
                bannerLayout.addView(bannerTextLayout);
            } else {
                imageView = new ImageView(context);
                imageView.setImageBitmap(image);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bannerLayout.addView(imageView);
            }
        }

    	container.addView(bannerLayout);

    	AnimationSet set = new AnimationSet(true);
    	
    	// The first animation fades from animationFloats[0] to [1]. Both animations use
    	// animationInts[1] as their duration in milliseconds.
    	Animation animation = new AlphaAnimation(animationFloats[0], animationFloats[1]);
    	animation.setDuration(animationInts[1]);
    	set.addAnimation(animation);
    	
    	// animationInts[0] picks the second animation: 1 is scale, 2 is rotate, 0 is a second
    	// fade, and any other value is a translate. Types come from animationInts[2..5] and values
    	// from animationFloats[3..8]. The default string gives a 0 to 360 degree rotation about
    	// the view's own left-bottom corner.
    	switch(animationInts[0]) {
    	case 1:
    		animation = new ScaleAnimation(
    			animationFloats[3], animationFloats[4],
    			animationFloats[5], animationFloats[6],
    			animationInts[2], animationFloats[7],
    			animationInts[3], animationFloats[8]);
    	break;
    	
    	case 2:
    		animation = new RotateAnimation(animationFloats[3], animationFloats[4],
    			animationInts[2], animationFloats[5], animationInts[3], animationFloats[6]);
    	break;
    	
    	case 0:
    		animation = new AlphaAnimation(animationFloats[3], animationFloats[4]);
    	break;
    	
    	default:
    		animation = new TranslateAnimation(animationInts[2], animationFloats[3],
    			animationInts[3], animationFloats[4], animationInts[4],
    			animationFloats[5], animationInts[5], animationFloats[6]);
    	break;
    	}
    	animation.setDuration(animationInts[1]);
        set.addAnimation(animation);
        
        // animationFloats[2] is the delay between children as a fraction of the duration, 1.5 by
        // default.
        LayoutAnimationController controller = new LayoutAnimationController(set, animationFloats[2]);
        container.setLayoutAnimation(controller);
        // Without an attached AdView handler nothing is posted, yet isShowing still becomes true.
        if(AdView.adview != null && AdView.adview.getHandler() != null)
        	AdView.adview.getHandler().post(new ShowAdTask(this));
        bannerLayout.setOnTouchListener(new TouchListener(this, context));
        isShowing = true;
    }

    /**
     * Skips registration when there is no context or slot. Any failure is only printed.
     */
    static void registerAdListener(BannerAd banner, Context context)
    {
        try {
            if(context != null && banner.adSlot != null)
                AdManager.getAd().setAdListener(context, banner.adAppId, banner.adChannelId, banner.adSlot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hide()
    {
        isShowing = false;
        if(AdView.adview != null && AdView.adview.getHandler() != null)
        	AdView.adview.getHandler().post(new HideAdTask(this));
    }

    String adAppId;
    String adChannelId;
    long startTime;
    private String bannerType;
    RelativeLayout container;
    private String title;
    String adSlot;
    private String subtitle;
    private AssetBitmap backgroundImage;
    private AssetBitmap logoImage;
    private Bitmap image;
    private int[] animationInts;
    private float[] animationFloats;
    
    /**
     * This is static, so one flag is shared by all banners.
     */
    static boolean isShowing;

    /**
     * Stores the slot data, parses the animation string, builds the layout and starts LoadAdTask.
     * startTime is taken after the layout is built.
     */
    public final void show(Context context, String appId, String caid, String adTitle, String adslot, String type, String slotID, String description, String animation)
    {
    	adAppId = appId;
       	adChannelId = caid;
       	title = adTitle;
        bannerType = type;
       	adSlot = slotID;
        subtitle = description;
        // comma-separated animation data: 7 integers followed by 9 floats
        if("null".equals(animation) || animation == null)
        	animation = "2,1000,1,1,1,1,50,0.0f,1.0f,1.5f,0.0f,+360.0f,0.0f,1.0f,0.0f,0.0f";
        // The text "null" is treated like null. Fewer than 16 fields, or a field that is not a
        // number, throws before any view is built.
        for (int i = 0; i < 7; ++i)
        	animationInts[i] = new Integer(animation.split(",")[i]);
        for (int i = 7; i < 16; ++i)
        	animationFloats[i - 7] = new Float(animation.split(",")[i]);
        image = (AdManager.getAd()).getimageAd(adslot, context);
        this.buildLayout(context);
        startTime = System.currentTimeMillis();

        new Thread(new LoadAdTask(this, context)).start();
    }
}
