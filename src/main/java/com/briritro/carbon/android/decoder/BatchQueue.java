/*
 * Holds an ordered queue of page positions that a decoder consumes from the front, one at a time.
 * Every read and removal is synchronized on the queue, so the decoder thread and other threads can
 * share it. The given list is kept as is rather than copied, so taking a page also removes it from
 * the caller's list.
 */
package com.briritro.carbon.android.decoder;

import com.briritro.carbon.model.PagePosition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BatchQueue {
	
	private List<PagePosition> pending;
	
	private Set<PagePosition> pendingSet;
	
	private boolean looping;
	
	public BatchQueue(List<PagePosition> pending, boolean looping) {
		this.pending = pending;
		this.pendingSet = new HashSet<PagePosition>(pending);
		this.looping = looping;
	}
	
	public synchronized boolean isLooping() {
		return looping;
	}
	
	public synchronized boolean isEmpty() {
		return (pending == null) ? true : pending.isEmpty();
	}
	
	public synchronized boolean isExhausted() {
		return (pending == null) ? true : pending.isEmpty();
	}
	
	/**
	 * Removes and returns the head page. The list must be non-empty, since List.remove(0) throws
	 * on an empty list, so callers check isEmpty first under the same lock.
	 */
	public synchronized PagePosition takeNext() {
		PagePosition r = pending.remove(0);
		pendingSet.remove(r);
		return r;
	}
	
	public synchronized PagePosition peekNext() {
		return pending.get(0);
	}
	
	@Override
	public String toString() {
		// Holding the monitor while iterating keeps takeNext from changing the list mid-loop, for
		// example producing "[3,4,5]".
		synchronized(this) {
			boolean first = true;
			StringBuilder sb = new StringBuilder();
			for(PagePosition pagePosition : pending) {
				if(first) {
					first = false;
				}
				else {
					sb.append(",");
				}
				sb.append(pagePosition);
			}
			return "[" + sb.toString() + "]";
		}
	}
}
