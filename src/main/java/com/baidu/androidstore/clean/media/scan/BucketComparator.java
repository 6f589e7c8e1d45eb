/*
 * Orders TrashGroups by entry count, largest first, for sorting scan buckets.
 */
package com.baidu.androidstore.clean.media.scan;

import com.baidu.androidstore.clean.cache.TrashGroup;

import java.util.Comparator;

final class BucketComparator implements Comparator<TrashGroup> {
	@Override
	public final int compare(TrashGroup object1, TrashGroup object2) {
		return compareBuckets(object1, object2);
	}

	public final int compareBuckets(TrashGroup bucket1, TrashGroup bucket2) {
		// Null groups compare as equal.
		if (bucket1 == null || bucket2 == null)
			return 0;
		if (bucket1.entries == null)
			return 1;
		if (bucket2.entries == null)
			return 0;
		if (bucket1.entries.size() == bucket2.entries.size())
			return 0;
		// 降序
		if (bucket1.entries.size() >= bucket2.entries.size())
			return -1;
		return 1;
	}
}
