// Stand-in for the Kingdee platform's MetaCategory: kinds of metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
