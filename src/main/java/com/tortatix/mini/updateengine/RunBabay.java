/*
 * Plays frame animations in one ImageView: a looping one that is remembered, and one-shot ones
 * after which a delayed callback on the main looper restarts the remembered loop. Every start
 * first cancels that callback and stops the current animation, so at most one animation and one
 * pending return exist. After Dispose drops the view, srtAni does nothing.
 */
package com.tortatix.mini.updateengine;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

/**
 * 更新界面上的小人动画(帧动画): 循环播放的动画一直播, 只播一次的动画(摔倒)播完后回到循环的动画
 */
public class RunBabay {

    private ImageView m_ImageView;
    private Handler m_Handler;
    private AnimationDrawable m_Anim = null;
    private int m_LoopResId = 0;

    private Runnable m_BackToLoop = new Runnable() {
        @Override
        public void run() {
            // With no loop started yet, a one-shot animation simply ends on its last frame.
            if (m_LoopResId != 0)
                srtAni(m_LoopResId, true);
        }
    };

    public RunBabay(Context context, ImageView imageView) {
        m_ImageView = imageView;
        m_Handler = new Handler(context.getMainLooper());
    }

    public void srtAni(int animResId, boolean loop) {
        if (m_ImageView == null)
            return;
        stop();
        if (loop)
            m_LoopResId = animResId;
        m_ImageView.setImageResource(animResId);
        // The resource must be an animation-list drawable, or this cast throws ClassCastException.
        m_Anim = (AnimationDrawable) m_ImageView.getDrawable();
        m_Anim.setOneShot(!loop);
        m_Anim.start();
        if (!loop) {
            // The delay is the sum of the frame durations; four 100 ms frames post the return to
            // the loop after 400 ms.
            int duration = 0;
            for (int i = 0; i < m_Anim.getNumberOfFrames(); i++)
                duration += m_Anim.getDuration(i);
            m_Handler.postDelayed(m_BackToLoop, duration);
        }
    }

    private void stop() {
        m_Handler.removeCallbacks(m_BackToLoop);
        if (m_Anim != null) {
            m_Anim.stop();
            m_Anim = null;
        }
    }

    public void Dispose() {
        stop();
        if (m_ImageView != null) {
            m_ImageView.setImageDrawable(null);
            m_ImageView = null;
        }
    }
}
