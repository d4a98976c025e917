package com.syrorio.srv.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches the content of stored resources by key (store and id): small contents in memory, larger
 * ones in files of a disk directory, each part with its own entry and total size limits;
 * the least recently used entries go first.
 */
public class AgContentCache {
	private int m_memMaxEntry;
	private int m_memMaxTotal;
	private int m_diskMaxEntry;
	private int m_diskMaxTotal;
	private File m_diskDir;
	private boolean m_enabled = true;
	/**
	 * The map is access-ordered (third argument true): a get moves an entry to the end, so
	 * iteration runs from least to most recently used, and trim relies on that order.
	 */
	private LinkedHashMap m_memory = new LinkedHashMap(16, 0.75f, true);   // key -> byte[]
	private long m_memSize = 0;
	/**
	 * The disk map is in the same access order. It holds only sizes; the bytes live in the files.
	 */
	private LinkedHashMap m_disk = new LinkedHashMap(16, 0.75f, true);     // key -> Integer size
	private long m_diskSize = 0;

	public AgContentCache(int memMaxEntry, int memMaxTotal, int diskMaxEntry, int diskMaxTotal,
			String diskDirectory) {
		m_memMaxEntry = memMaxEntry;
		m_memMaxTotal = memMaxTotal;
		m_diskMaxEntry = diskMaxEntry;
		m_diskMaxTotal = diskMaxTotal;
		m_diskDir = (diskDirectory == null) ? null : new File(diskDirectory);
	}

	public synchronized void enableCache(boolean enabled) {
		m_enabled = enabled;
		if (!enabled)
			clear();
	}

	public synchronized void setMemoryMaxEntrySize(int size) {
		m_memMaxEntry = size;
		trim();
	}

	public synchronized void setMemoryMaxTotalSize(int size) {
		m_memMaxTotal = size;
		trim();
	}

	public synchronized void setDiskMaxEntrySize(int size) {
		m_diskMaxEntry = size;
		trim();
	}

	public synchronized void setDiskMaxTotalSize(int size) {
		m_diskMaxTotal = size;
		trim();
	}

	/** Moves the disk part; what was cached on disk is dropped. */
	public synchronized void setDiskDirectory(String directory) {
		while (!m_disk.isEmpty())
			removeDisk((String) m_disk.keySet().iterator().next());
		m_diskDir = (directory == null) ? null : new File(directory);
	}

	private File file(String key) {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			// Only lowercase letters and digits are kept. Every other char, '_' included, becomes
			// '_' plus four hex digits, for example "A/1" gives _0041_002f1.cache. Distinct keys
			// therefore give distinct names, and no name leaves the directory.
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
				name.append(c);
			else
				name.append('_').append(String.format("%04x", (int) c));
		}
		return new File(m_diskDir, name + ".cache");
	}

	/** The cached content of a resource, or null. */
	synchronized byte[] get(String id) {
		byte[] content = (byte[]) m_memory.get(id);
		// Looking a key up refreshes its recency. If the file cannot be read, the entry is dropped
		// so later gets do not try it again.
		if (content == null && m_disk.get(id) != null) {
			try {
				content = Files.readAllBytes(file(id).toPath());
			} catch (IOException e) {
				removeDisk(id);
			}
		}
		return content;
	}

	synchronized void put(String id, byte[] content) {
		// Removing first keeps the sizes right when a key is replaced, and a disabled cache drops
		// the old content too.
		remove(id);
		if (!m_enabled)
			return;
		// Memory is tried first. Content too large for memory but within the disk entry limit goes
		// to disk, and anything larger is not cached.
		if (content.length <= m_memMaxEntry) {
			m_memory.put(id, content);
			m_memSize += content.length;
		} else if (m_diskDir != null && content.length <= m_diskMaxEntry) {
			try {
				// The result of mkdirs is not looked at. A directory that cannot be made shows up
				// as the write's IOException.
				m_diskDir.mkdirs();
				Files.write(file(id).toPath(), content);
				// The entry and its size are recorded only after the write succeeds.
				m_disk.put(id, content.length);
				m_diskSize += content.length;
			} catch (IOException e) {
				// not cached
			}
		}
		// The new entry is the most recent, so older entries go first. It is itself dropped only
		// if it alone still exceeds a total.
		trim();
	}

	synchronized void remove(String id) {
		byte[] content = (byte[]) m_memory.remove(id);
		if (content != null)
			m_memSize -= content.length;
		removeDisk(id);
	}

	private void removeDisk(String id) {
		Integer size = (Integer) m_disk.remove(id);
		if (size != null) {
			m_diskSize -= size.intValue();
			file(id).delete();
		}
	}

	private void clear() {
		m_memory.clear();
		m_memSize = 0;
		// Setting the same directory again deletes every disk file and empties the disk map.
		setDiskDirectory(m_diskDir == null ? null : m_diskDir.getPath());
	}

	/** Drops entries over the entry limits, then the least recently used over the totals. */
	private void trim() {
		for (Iterator it = m_memory.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry e = (Map.Entry) it.next();
			int len = ((byte[]) e.getValue()).length;
			// Entries are dropped in access order until the total fits. An entry over the entry
			// limit is dropped wherever it is.
			if (m_memSize > m_memMaxTotal || len > m_memMaxEntry) {
				it.remove();
				m_memSize -= len;
			}
		}
		// The keys are copied first because removeDisk changes m_disk during the loop.
		String[] ids = (String[]) m_disk.keySet().toArray(new String[0]);
		for (int i = 0; i < ids.length; i++) {
			if (m_diskSize > m_diskMaxTotal || ((Integer) m_disk.get(ids[i])).intValue() > m_diskMaxEntry)
				removeDisk(ids[i]);
		}
	}
}
