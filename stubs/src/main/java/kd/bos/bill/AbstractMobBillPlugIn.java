// Stand-in for the Kingdee platform's AbstractMobBillPlugIn: the base of mobile bill form plug-ins (the bill plug-in's hooks).
package kd.bos.bill;

public class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
