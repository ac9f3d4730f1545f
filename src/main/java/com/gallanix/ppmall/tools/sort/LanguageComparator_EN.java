/*
 * Orders strings alphabetically ignoring letter case; a null first argument throws.
 */
package com.gallanix.ppmall.tools.sort;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String>{
	public int compare(String ostr1,String ostr2){
	    return ostr1.compareToIgnoreCase(ostr2);
	}
}
