// Stand-in for MaterialShowcaseView's ShowcaseConfig (library served by JitPack only): the delay before each step.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
