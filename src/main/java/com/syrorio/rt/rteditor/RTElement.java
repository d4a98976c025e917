/*
 * Base node of a doubly linked list; each element carries only its prev and next links.
 */
package com.syrorio.rt.rteditor;

class RTElement {
	RTElement	prev;
	RTElement	next;
	
	RTElement()
	{
		 prev = null;
		 next = null;
	}
	
	// Returns index starting with 0
    int getElementIndex() {
        RTElement element = this;
        int i;

        i=0;
        while(element != null)
        {
            element = element.prev;
            i++;
        }

        // i >= 1
        return i - 1; // 0 - based
        
    }
    
    void release() {
        
    }	
	}
