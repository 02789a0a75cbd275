// Stand-in for the Kingdee platform's ListFilterParameter: the filters of a list to show.
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;

public class ListFilterParameter extends FilterParameter {
}
