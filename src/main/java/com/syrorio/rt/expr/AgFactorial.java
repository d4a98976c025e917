package com.syrorio.rt.expr;

public class AgFactorial {

	private AgFactorial() {}


	/**
	 * Returns d! for whole d from 0 to 170; e.g. 5 gives 120 and 0 gives 1. Fractions,
	 * negatives and values of 171 or more throw.
	 */
	public static double evaluate(double d)  throws Exception {

		if (d < 1 && d > 0) {
			throw new Exception();
		}else {

			double result, i;
			double last = Math.floor(d);

			// Only reached for d == 0, since 0 < d < 1 already threw; 0! is 1.
			if (last == 0) {
				return 1;
			}

			// only whole positive values below 171 give a finite result
			if (d >= Double.MAX_VALUE || last <= 0 || last != d 
				|| last >= 171) {
				
				throw new Exception();
			} else { 
				// Starting at 2 with result 1 makes 1! equal 1 without entering the loop.
				for (i = 2, result = 1; i <= last; i++){result *= i;}
				return result;
			}
		}	
	}
}
