/*
 * Tracks one command id and the emitters that display it, and pushes label and enabled-state
 * changes to each of them. The emitter set lives in m_emitters as a bare object while it holds one
 * entry, and as an Object[] once a second is added. m_count gives the number in use, and every
 * method branches on which form is present.
 */
package com.syrorio.rt.atlas;

class GuiEmitterNode implements Comparable
    {
    public int compareTo(Object o)
        {
        // Orders nodes by ascending id: ids 5 and 3 give 2, so the first node sorts after the
        // second.
        return this.m_id - ((GuiEmitterNode)o).m_id;
        }
       

    public int add(Object c)
        {
        // In array form the new emitter is appended, and the array widens by two slots when full,
        // so a third add copies [a, b] into a length-4 array.
        if (m_emitters instanceof Object[])
            {
            Object[] children = (Object[]) m_emitters;

            if (m_count == children.length)
                {
                Object[] newarray = new Object[m_count + 2];

                System.arraycopy(children, 0, newarray, 0, m_count);
                children = newarray;

                m_emitters = children;
                }

            children[m_count] = c;
            }
        else if (m_count == 0)
            {
            // The first emitter is stored directly, with no array.
            m_emitters = c;
            }
        else if (m_count == 1)
            {
            // The second emitter turns the single stored object into a two-slot array holding
            // both.
            Object[] newarray = new Object[2];

            newarray[0] = m_emitters;
            newarray[1] = c;
            m_emitters = newarray;
            }

        // Once there is more than one emitter, bring the new one in line with the current state.
        if (2 <= ++m_count)
            ((AtiCommandEmitter)c).setGuiState(m_id, m_state);

        return m_count;
        }


    public int remove(Object c)
        {
        if (m_emitters instanceof Object[])
            {
            Object[] children = (Object[]) m_emitters;

            // Emitters are matched by identity. The last live entry moves into the gap, so order
            // is not kept, and the array form stays even when one or zero entries remain.
            for (int ii = 0; ii < m_count; ++ii)
                {
                if (children[ii] == c)
                    {
                    --m_count;
                    if (ii != m_count)
                        children[ii] = children[m_count];
                    children[m_count] = null;

                    break;
                    }
                }
            }
        else if (m_count == 1 && m_emitters == c)
            {
            m_emitters = null;
            m_count = 0;
            }

        return m_count;
        }


    void setText(String label)
        {
        // With no emitters, m_emitters is null: it fails the instanceof, casts to a null array,
        // and the loop runs zero times.
        if (m_emitters instanceof AtiCommandEmitter)
            ((AtiCommandEmitter)m_emitters).setGuiText(m_id, label);
        else
            {
            Object[] children = (Object[]) m_emitters;

            for (int ii = 0; ii < m_count; ++ii)
                ((AtiCommandEmitter)children[ii]).setGuiText(m_id, label);
            }
        }


    void setState(boolean enabled)
        {
        // Emitters are notified only on a real change, so setting the same value twice sends
        // nothing.
        if (m_state != enabled)
            {
            m_state = enabled;
            if (m_emitters instanceof AtiCommandEmitter)
                ((AtiCommandEmitter)m_emitters).setGuiState(m_id, enabled);
            else
                {
                Object[] children = (Object[]) m_emitters;

                for (int ii = 0; ii < m_count; ++ii)
                    ((AtiCommandEmitter)children[ii]).setGuiState(m_id, enabled);
                }
            }
        }
        

    int     m_id;
    boolean m_state;
    
    private int m_count;
    private Object m_emitters;
    }
