/*
 * Blinks five images in turn, fading each in and out, and repeats the sequence until stop. running
 * is true while idle: start acts only when it is true and sets it to false, and the end listener
 * restarts the sequence while it stays false. After stop sets it back to true, the next end of the
 * sequence hides every image.
 */
package unnamed;

import android.widget.ImageView;

public class SymbolBlinkAnimator {

    private ImageView[] images;
    private PropertyAnimator[] animators;
    private AnimatorSet2 sequence;
    public boolean running;
    private int cycleCount;

    public SymbolBlinkAnimator(ImageView[] images, int cycleCount)
    {
        this.images = images;
        this.cycleCount = cycleCount;

        // The animators cover exactly the first five images, so the array must hold at least five
        // or the loop below throws.
        this.animators = new PropertyAnimator[5];

        for (int i = 0; i < images.length; i++) {
            // Every image starts fully transparent, including any beyond the first five.
            PropertyAnimator.ofFloat(images[i], "alpha", 0).setDuration(0l).start();

        }

        for (int i = 0; i < 5; i++) {
            this.animators[i] = PropertyAnimator.ofFloat(images[i], "alpha", 0f, 1f);

            this.animators[i].setDuration(100l);
            this.animators[i].setRepeatCount(1);
            this.animators[i].setRepeatMode(2);

        }

        this.sequence = new AnimatorSet2();
        this.sequence.setDuration(2000l);
        sequence.playSequentially(new Animator2[]{animators[0], animators[1], animators[2], animators[3], animators[4]});

        this.running = true;
        this.sequence.addListener(new Animator2.AnimationListener() {
            @Override
            public void onAnimationStart(Animator2 animation) {

            }

            @Override
            public void onAnimationEnd(Animator2 animation) {
                // loop the sequence until a() is called, then hide every image
                if(!running){
                    // running is false here, meaning start was called and stop has not been, so
                    // the sequence begins again.
                    sequence.start();
                } else{
                    // running is true once stop was called, so the images are set to alpha 0
                    // instead of the sequence restarting.
                    for (int i = 0; i < images.length; i++) {
                        PropertyAnimator.ofFloat(images[i], "alpha", 0).setDuration(0l).start();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator2 animation) {

            }

            @Override
            public void onAnimationRepeat(Animator2 animation) {

            }
        });
    }

    public void stop(){
        // running is set to true before the cancel, so any end callback that follows hides the
        // images rather than restarting.
        running = true;
        if(sequence != null){
            sequence.cancel();
        }

    }

    public void start(){
        // Guards against a double start: a second start while running is false does nothing.
        if(running){
            running = false;
            sequence.start();
        }
    }
}
