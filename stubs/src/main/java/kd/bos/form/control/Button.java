// Stand-in for the Kingdee platform's Button: a button; its click listeners hear the run's click events.
package kd.bos.form.control;

public class Button extends Control {
}
