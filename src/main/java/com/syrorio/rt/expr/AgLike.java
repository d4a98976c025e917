package com.syrorio.rt.expr;

public class AgLike {

	/**
	 * Private-use code points stand in for escape, _ and % so literal characters in the pattern
	 * can't be confused with wildcards.
	 */
	public final static char NO_ESCAPE = (char)0xe000;
	private static final char m_LIKE_MATCH_ONE = (char)0xe001;
	private static final char m_LIKE_MATCH_UNTIL = (char)0xe002;
	private static final char m_LIKE_MATCH_UNTIL_END = (char)0xe003;
	private static final char m_LIKE_MATCH_EOS = (char)0xe004;
	private static final char m_LIKE_MATCH_KEYS = (char)0xe005;

	private static final int m_ANY = 1;
	private static final int m_UNTIL = 2;
	private static final int m_PERCENT = 3;


	private AgLike() {}

	/**
	 * Returns false when the pattern is null or ends with a dangling escape or holds an adjacent
	 * %%.
	 */
	public static boolean evaluate(String source, String like, char escape) {

		if (like == null)
			return false;

		String newLike = prepare(like, escape);

		if (newLike == null)
			return false;

		return evaluateUsingPrepare(source, newLike);
	}


	public static boolean evaluate(String source, String like) {

		String newLike = prepare(like, NO_ESCAPE);

		if (newLike == null)
			return false;

		return evaluateUsingPrepare(source, newLike);
	}

	/**
	 * The like argument must already be the output of prepare; raw % and _ are treated as literals
	 * here.
	 */
	public static boolean evaluateUsingPrepare(String source, String like) {

		if (null == source || null == like)
			return false;

		int strLen = source.length();
		int likeLen = like.length();
		boolean bFailed = false;
		boolean bSuccess = false;
		int state = m_ANY;
		int iStr = 0;
		int iLike = 0;



			// A pattern ending in % becomes m_LIKE_MATCH_EOS, which ends the scan as a success
			// whatever source text remains.
			while (iLike < likeLen && iStr < strLen && !bFailed && !bSuccess) {

				if (state == m_ANY) {
					// any == no % seen yet

					if (like.charAt(iLike) == m_LIKE_MATCH_ONE) {
						// _ matches exactly one char

						iLike++;
						iStr++;
					}  else if (like.charAt(iLike) == m_LIKE_MATCH_UNTIL) {

						// got a % in the right place
						iLike++;			// skip it
						state = m_UNTIL;
						continue;

					} else if (like.charAt(iLike) == m_LIKE_MATCH_EOS) {
						// this type of termination is success
						// OK yeah this is duplicated below.
						bFailed = false;
						bSuccess = true;
					}  else if (like.charAt(iLike) != source.charAt(iStr)) {

						// mismatch at same position
						// any == no wildcards seen yet
						// because we havent hit a _ or%
						// so there is no hope
						bFailed = true;

					} else {

						// matched one upfront char
						iLike++;
						iStr++;
					}
				} else {													// state == m_UNTIL

					// Tries to match the literal run after % starting at iStr; on failure the run
					// start shifts right by one source character.
					int likeMatch = iLike;
					int strMatch = iStr;

					while ( (strMatch < strLen) &&
							(like.charAt(likeMatch) != m_LIKE_MATCH_UNTIL_END && 
								source.charAt(strMatch) == like.charAt(likeMatch)) 	) {


						strMatch++;
						likeMatch++;
					}

					// When the run ends before the source does and more pattern follows, matching
					// resumes right after the run; e.g. "a%b_" on "axbz" resumes at _ after "b".
					if (like.charAt(likeMatch) == m_LIKE_MATCH_UNTIL_END) {
						// found it, although likely not at the EOS
						if ( likeMatch+1 < likeLen ) {
							// the rest of the pattern must match after this occurrence, else try a later one
							if (evaluateUsingPrepare(source.substring(strMatch), like.substring(likeMatch+1)))
								bSuccess = true;
							else
								iStr++;
						} else if ( strMatch == strLen ) {
							iStr = strMatch;
							iLike = likeMatch+1;
							state = m_ANY;
						} else {
							// acts like a self loop until next thing or eos
							iStr++;
						}
					} else {
						// state==m_UNTIL
						// did not find until_end
						if (strMatch >= strLen) {
							// reached the end of the source string without a match
							bFailed = true;
						} else {
							// test next char with our state
							iStr++;
						}
					}

				}
													
		}// end while still chars to test

		// handle the case of terminating % optimization
		if (iLike < likeLen &&  like.charAt(iLike) == m_LIKE_MATCH_EOS) {
			iLike++;
		}

		// Success requires both strings fully consumed unless the EOS marker was hit.
		if ((iLike <  likeLen || iStr < strLen) && ! bSuccess) {

			return false;
		}

		return true;

	}

	/**
	 * Rewrites % and _ into marker characters; each literal run after % is closed by
	 * m_LIKE_MATCH_UNTIL_END. Null input yields an empty pattern, not null.
	 */
	public static String prepare(String like, char myEscape) {

		String newLike;

		if (null == like) 
			return "";

		int likeLen = like.length();
		StringBuffer sbLike = new StringBuffer();

		int state = m_ANY;

		for (int i = 0; i < likeLen; i++) {
			if (state == m_ANY ) {

			if (like.charAt(i) == myEscape) {
				i++;
				// An escape as the last character leaves nothing to escape, so the pattern is
				// rejected.
				if (i >= likeLen) return null;
				sbLike.append(like.charAt(i));
				// else keep going
			} else if (like.charAt(i) == '%' ) {

				sbLike.append(m_LIKE_MATCH_UNTIL);
				state = m_PERCENT;

			} else if (like.charAt(i) == '_' ) {

				// single element matches
				sbLike.append(m_LIKE_MATCH_ONE);
			} else {
				sbLike.append(like.charAt(i));
			}
			} else {											// state = m_PERCENT

			if (like.charAt(i) == myEscape) {
				i++;
				if (i >= likeLen) return null;
				sbLike.append(like.charAt(i));
				// else keep going
			} else if (like.charAt(i) == '%' ) {

				// Compares the raw pattern character to the marker, which can only match if the
				// input held that private-use code point.
				if (like.charAt(i-1) == m_LIKE_MATCH_UNTIL)
					return null;			// so, no %% problem	
												// tells them to do 1 % 

				sbLike.append(m_LIKE_MATCH_UNTIL_END);
				sbLike.append(m_LIKE_MATCH_UNTIL);
				state = m_PERCENT;

			} else if (like.charAt(i) == '_' ) {

				// single element matches

				sbLike.append(m_LIKE_MATCH_UNTIL_END);
				sbLike.append(m_LIKE_MATCH_ONE);
				state = m_ANY;
			} else {
				sbLike.append(like.charAt(i));
			}
			}


		}// end for

			if (state == m_PERCENT) {
				// a % as the last element matches the rest of the source string,
				// otherwise the pending % run is closed

				if (sbLike.charAt(sbLike.length()-1) == m_LIKE_MATCH_UNTIL) {

					// A trailing % becomes the end-of-source marker, so "ab%" prepares to "ab"
					// plus EOS.
					sbLike.setCharAt(sbLike.length()-1, m_LIKE_MATCH_EOS);
				} else {

					sbLike.append(m_LIKE_MATCH_UNTIL_END);
				}
			}

			newLike = sbLike.toString();

						// like must be prepared at each node of the tree
						// problem is the % state machine
						// cannot just chop off a % state with \%
						// the FSM will make \%stuff%stuff[AND]stuff
						// tree node can not be told about expression breakup across
						// thus, link is needed here and the tree transaction 
						// will store its like expression in its prepared form


		return newLike;
	}

	static void dp(String s) {System.out.println(s); }


}
