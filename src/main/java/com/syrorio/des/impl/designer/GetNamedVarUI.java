package com.syrorio.des.impl.designer;

/**
 * A designer that shows named variables (e.g. the columns of a bean's band) in its variable tree.
 */
public interface GetNamedVarUI
{
}
