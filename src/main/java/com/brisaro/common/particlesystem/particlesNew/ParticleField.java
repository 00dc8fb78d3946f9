/*
 * A custom View that draws a list of particles supplied from outside, handing the Canvas to each
 * particle's draw method in list order, so later particles paint over earlier ones.
 */
package com.brisaro.common.particlesystem.particlesNew;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import unnamed.Particle;

public class ParticleField
        extends View {

    private List<Particle> particles;

    public ParticleField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParticleField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleField(Context context) {
        super(context);
    }

    /**
     * Stores the caller's list reference itself, and it does not call invalidate, so changes only
     * show at the view's next redraw.
     */
    public void setParticles(List<Particle> particles) {
        this.particles = particles;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The list is used without a null check, so setParticles must be called before the view
        // first draws.
        for (int i = 0; i < particles.size(); i++) {
            particles.get(i).draw(canvas);
        }

    }
}
