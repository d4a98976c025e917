/*
 * Supplies the shared root BeanLoader as the AgiBeanLoader class loader.
 */
package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AgiBeanLoader;

public class BeanLoaderFactory implements AgiBeanLoader
{
	public ClassLoader getBeanLoader()
	{
		return BeanLoader.getBeanLoader();
	}
}
