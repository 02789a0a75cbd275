// Stand-in for the Kingdee platform's ICollectionProperty: a property holding rows (an entry).
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
