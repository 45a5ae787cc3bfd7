/*
 * Plays a timed sequence of bubble animations around a floating button. inflateBubbles inflates
 * the stub images and pops them in one after another. It then collapses them in reverse into the
 * button and pulses the button, using the Lottie clip or a scale bounce. Finally it floats four
 * bubble images up along a sine path for two passes. The callbacks are chained through animator
 * listeners and delayed Handler posts. The static sizes are filled by one-shot layout listeners
 * and read by the path evaluator, so the path math uses zeros until the first layout pass.
 */
package com.zalvilor.android.browser.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.zalvilor.android.browser.R;

/**
 * The bubble view on floating button
 */
public class BubbleView extends RelativeLayout {
    /**
     * Static, so every instance shares these sizes and the last one laid out wins; each stays 0
     * until its view's first global layout.
     */
    public static int bubbleWidth = 0;
    public static int bubbleHeight = 0;
    public static int layoutWidth = 0;
    public static int layoutHeight = 0;
    public static int floatingButtonWidth = 0;
    public static int floatingButtonHeight = 0;

    private Handler handler;

    private ViewStub viewStub;
    private View inflatedView;
    private FrameLayout bubbleLayout;
    private ImageView floatingButton;
    private LottieAnimationView lottieView;

    private ImageView image0, image1, image2, image3;
    private ImageView[] images;
    /**
     * Translation target for the collapse, computed once per run by the first hideBubble call and
     * reused for every image; showBubble resets both to 0.
     */
    private float offsetX;
    private float offsetY;

    private ImageView bubbleImage0, bubbleImage1, bubbleImage2, bubbleImage3;
    private ImageView[] bubbleImages;
    /**
     * True during the first bubble pass; the pass-end callback clears it so the second pass hides
     * each bubble instead of repeating.
     */
    private boolean looping = true;

    private String animationJson = "";
    private boolean lottieValid = false;

    public BubbleView(Context context) {
        super(context);
        initView(context);
    }

    public BubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Parses the JSON synchronously on the calling thread; an empty or null string leaves the
     * current composition untouched.
     */
    public void setAnimationJson(String json) {
        animationJson = json;
        if (!TextUtils.isEmpty(animationJson)) {
            LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(animationJson, null).getValue();
            lottieView.setComposition(composition);
            lottieView.setImageAssetsFolder("images");
            // A repeat count of 1 makes the clip play twice before its end callback fires.
            lottieView.setRepeatCount(1);
        }
    }

    /**
     * Switches between the static drawable and the Lottie view; startButtonAnimation also needs a
     * non-empty JSON before it plays Lottie.
     */
    public void setIsLottieValid(boolean valid) {
        lottieValid = valid;
        if (lottieValid) {
            floatingButton.setImageResource(0);
            lottieView.setVisibility(VISIBLE);
        } else {
            floatingButton.setImageResource(R.drawable.floating_button);
            lottieView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Must run before any other method, since every view field used later is looked up here.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bubble_layout, this);
        handler = new Handler();
        viewStub = (ViewStub) findViewById(R.id.viewStub_showing);
        bubbleLayout = (FrameLayout) findViewById(R.id.bubble_layout);
        floatingButton = (ImageView) findViewById(R.id.floating_button_bubble);
        lottieView = (LottieAnimationView) findViewById(R.id.floating_button_lottie);

        bubbleImage0 = (ImageView) findViewById(R.id.image_bubble_0);
        bubbleImage1 = (ImageView) findViewById(R.id.image_bubble_1);
        bubbleImage2 = (ImageView) findViewById(R.id.image_bubble_2);
        bubbleImage3 = (ImageView) findViewById(R.id.image_bubble_3);
        bubbleImages = new ImageView[]{bubbleImage0, bubbleImage1, bubbleImage2, bubbleImage3};

        // Each listener removes itself on its first callback, so the sizes are captured once from
        // the first measured layout.
        bubbleImage0.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                bubbleImage0.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bubbleWidth = bubbleImage0.getMeasuredWidth();
                bubbleHeight = bubbleImage0.getMeasuredHeight();
            }
        });

        bubbleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                bubbleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutWidth = bubbleLayout.getMeasuredWidth();
                layoutHeight = bubbleLayout.getMeasuredHeight();
            }
        });

        floatingButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                floatingButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                floatingButtonWidth = floatingButton.getMeasuredWidth();
                floatingButtonHeight = floatingButton.getMeasuredHeight();
            }
        });
    }

    /**
     * The stub can only be inflated once, so the inflated root is cached; the image references are
     * rebound on every call before the show sequence restarts.
     */
    public void inflateBubbles() {
        if (inflatedView == null) {
            inflatedView = viewStub.inflate();
        }
        image0 = (ImageView) inflatedView.findViewById(R.id.image_0);
        image1 = (ImageView) inflatedView.findViewById(R.id.image_1);
        image2 = (ImageView) inflatedView.findViewById(R.id.image_2);
        image3 = (ImageView) inflatedView.findViewById(R.id.image_3);
        images = new ImageView[]{image0, image1, image2, image3};
        startShowAnimation();
    }

    private void startShowAnimation() {
        showBubble(0);
    }

    /**
     * Shows images one at a time, each over 300 ms, and starts the next only when the previous
     * ends; with four images the last finishes about 1.2 s after the start.
     */
    private void showBubble(final int index) {
        // Cleared so that the following hide pass computes fresh offsets from the current layout.
        offsetX = 0;
        offsetY = 0;
        if (images == null || images.length < index + 1) {
            return;
        }
        // Each image shrinks from triple size to normal while it fades in.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(images[index], "scaleX", 3.0f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(images[index], "scaleY", 3.0f, 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(images[index], "alpha", 0f, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the translation left by an earlier collapse so the image reappears in its
                // layout position.
                images[index].setAlpha(0f);
                images[index].setTranslationX(0f);
                images[index].setTranslationY(0f);
                images[index].setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the last image, waits 1 s and collapses from that last index back down to
                // 0.
                if (index + 1 == images.length) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideBubble(index);
                        }
                    }, 1000);

                } else {
                    showBubble(index + 1);
                }
            }
        });

        set.playTogether(animator1, animator2, animator3);
        set.setDuration(300);
        set.start();
    }

    /**
     * Collapses images from the given index downward: each start posts the next lower index 200 ms
     * later, so the 600 ms animations overlap, and index -1 stops at the guard.
     */
    private void hideBubble(final int index) {
        if (images == null || images.length < index + 1 || index < 0) {
            return;
        }
        // Moves the image centre to the layout's horizontal centre; for example, layout left 0 and
        // width 400 with image left 100 and width 60 gives 0 - 100 - 30 + 200 = 70.
        if (offsetX == 0f)
            offsetX = bubbleLayout.getLeft() - images[index].getLeft() - images[index].getWidth() / 2 + bubbleLayout.getWidth() / 2;
        // Moves the image centre down to half a button height above the layout bottom, roughly
        // onto the button's centre.
        if (offsetY == 0f)
            offsetY = bubbleLayout.getBottom() - images[index].getTop() - images[index].getHeight() / 2 - floatingButtonHeight / 2;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(images[index], "scaleX", 1.0f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(images[index], "scaleY", 1.0f, 0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(images[index], "translationX", 0f, offsetX);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(images[index], "translationY", 0f, offsetY);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(images[index], "alpha", 1.0f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starting the next lower image on a timer, not on end, gives the staggered
                // cascade.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideBubble(index - 1);
                    }
                }, 200);

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the last image to collapse triggers the button pulse with the bubble loop,
                // then clears every image's drawable.
                if (index == 0) {
                    startButtonAnimation(floatingButton, true);
                    if (images != null && images.length != 0) {
                        for (int i = 0; i < images.length; i++) {
                            images[i].setImageResource(0);
                        }
                    }
                }
            }
        });

        set.playTogether(animator3, animator4, animator1, animator2, animator5);
        set.setDuration(600);
        set.start();
    }

    public void animateFloatingButton() {
        startButtonAnimation(floatingButton, false);
    }

    /**
     * Picks Lottie only when a JSON is set and it was marked valid; otherwise it falls back to the
     * scale bounce, and either path may then start the bubble loop.
     */
    private void startButtonAnimation(ImageView floatingButton, boolean hasBubbleLoop) {
        if (!TextUtils.isEmpty(animationJson) && lottieValid) {
            playLottieAnimation(hasBubbleLoop);
        } else {
            playScaleAnimation(floatingButton, hasBubbleLoop);
        }
    }

    /**
     * Grows the button to 110% and back over 800 ms; one RESTART repeat gives two pulses.
     */
    private void playScaleAnimation(ImageView floatingButton, final boolean hasBubbleLoop) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(floatingButton, "scaleX", 1.0F, 1.1F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(floatingButton, "scaleY", 1.0F, 1.1F, 1.0F);
        scaleX.setRepeatCount(1);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatCount(1);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hasBubbleLoop) {
                    startBubbleLoop();
                }
            }
        });
        set.play(scaleX).with(scaleY);
        set.setDuration(800);
        set.start();
    }

    /**
     * The loop flag is captured by the listener, which starts the bubbles once the Lottie clip
     * ends.
     */
    private void playLottieAnimation(final boolean hasBubbleLoop) {
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hasBubbleLoop) {
                    startBubbleLoop();
                }
            }
        });

        lottieView.playAnimation();
    }

    /**
     * Resets looping so the loop always begins with a repeating first pass.
     */
    public void startBubbleLoop() {
        looping = true;
        animateBubble(0);
    }

    /**
     * Animates one bubble and, 300 ms after it starts, the next index, so four bubbles leave
     * staggered; the guard ends the chain past the last index.
     */
    private void animateBubble(final int index) {
        if (bubbleImages == null || bubbleImages.length == 0 || bubbleImages.length < index + 1) {
            return;
        }

        // Starts at the horizontal centre, with the bubble centre half a button height above the
        // layout bottom; the evaluator ignores this x and recomputes it.
        final PointF startPoint = new PointF(layoutWidth / 2, layoutHeight - floatingButtonHeight / 2 - bubbleHeight / 2);
        // Only the end y of 0, the layout top, is used; the evaluator derives x itself.
        final PointF endPoint = new PointF(0, 0);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new TrigonometricEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                bubbleImages[index].setX(point.x);
                bubbleImages[index].setY(point.y);
            }
        });
        valueAnimator.setTarget(bubbleImages[index]);

        // Pops from nothing to 120% and settles to normal size while fading out over the whole 2 s
        // rise.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(bubbleImages[index], "scaleX", 0f, 1.0f, 1.1f, 1.2f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bubbleImages[index], "scaleY", 0f, 1.0f, 1.1f, 1.2f, 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(bubbleImages[index], "alpha", 1.0f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Making the bubble visible only after the delay keeps it hidden until its
                // staggered turn.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubbleImages[index].setVisibility(VISIBLE);
                        bubbleImages[index].setAlpha(1.0f);
                        animateBubble(index + 1);
                    }
                }, 300);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // In the first pass, only the last bubble's end schedules the second pass 800 ms
                // later; earlier ends do nothing.
                if (looping) {
                    if (index + 1 == bubbleImages.length) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag before restarting makes the second pass the
                                // final one.
                                looping = false;
                                animateBubble(0);
                            }
                        }, 800);
                    }
                } else {
                    // In the final pass each bubble is hidden as it finishes, and the last one
                    // clears every bubble's drawable.
                    bubbleImages[index].setVisibility(GONE);
                    if (index + 1 == bubbleImages.length) {
                        for (int i = 0; i < bubbleImages.length; i++) {
                            bubbleImages[i].setImageResource(0);
                        }
                    }
                }
            }
        });

        set.playTogether(valueAnimator, animator1, animator2, animator3);
        set.setDuration(2000);
        set.start();
    }

    /**
     * Maps animation progress to a point whose y falls linearly and whose x sways sideways on a
     * sine of that y.
     */
    public static class TrigonometricEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PointF startPoint = (PointF) startValue;
            PointF endPoint = (PointF) endValue;
            return interpolatePoint(fraction, startPoint, endPoint);
        }

        /**
         * Uses one full sine period over the rise, because the divisor equals the start y; x is
         * centred at both the start and the top, since sin(2π) and sin(0) are both 0.
         */
        public PointF interpolatePoint(float fraction, PointF startPoint, PointF endPoint) {
            PointF point = new PointF();
            point.y = startPoint.y + fraction * (endPoint.y - startPoint.y);
            // For example, layoutWidth 500 and bubbleWidth 40 give an amplitude of 100 around x
            // 230; a quarter of the way up, sin(1.5π) = -1 puts x at 130. The amplitude uses
            // integer division.
            point.x = (float) (layoutWidth / 5 * Math.sin(point.y * 2f * Math.PI / (layoutHeight - floatingButtonHeight / 2 - bubbleHeight / 2))) + layoutWidth / 2 - bubbleWidth / 2;
            return point;
        }
    }
}
