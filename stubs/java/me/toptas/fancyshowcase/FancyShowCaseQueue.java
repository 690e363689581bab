// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no registry serves here: shows its showcase views one after
// another, each when the previous one is dismissed (views already shown once are skipped).
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> views = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView next = views.poll();
        if (next != null) {
            next.show(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }
}
