// Stand-in for the Kingdee platform's ShowType: how a shown form opens.
package kd.bos.form;

public enum ShowType {
    Default, Modal, NonModal, MainNewTabPage, InContainer, Floating, InCurrentForm
}
