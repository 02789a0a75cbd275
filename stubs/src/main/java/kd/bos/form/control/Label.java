// Stand-in for the Kingdee platform's Label: a text label; the text set goes to the run's report.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        host().record("setText", new Object[]{getKey(), text});
    }
}
