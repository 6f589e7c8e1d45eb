/*
 * Builds SQL text for three lookups, each joining fixed tables and filtering by IN lists that
 * CleanDatabaseHelper.makeInCondition makes from the given id lists. The text then goes to the
 * CleanDatabaseHelper singleton, which returns ScanRecord, TrashRecord or TrashFile lists.
 * mediaType picks the base statement: 0 and 1 require a type column to equal that value, and 2
 * drops that condition. Each base statement ends mid-condition, so the IN text appended after it
 * completes the WHERE clause.
 */
package com.baidu.androidstore.clean.media.query;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 *分类垃圾扫描
 */
public class TrashQuery {
		/**
		 * gids become the IN list on h.[b]; mediaType 0 keeps rows with i.g = 0, 1 keeps i.g = 1,
		 * and 2 applies no i.g condition.
		 */
		public static List<ScanRecord> queryItems(List<String> gids,int mediaType){
			String filter = CleanDatabaseHelper.makeInCondition(gids);
			String sql="";
			if(mediaType ==0){
				sql = "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k  from i left join h on h.a = i.c left join a on i.f = a.a left join e on i.b = e.[a]  where i.g = 0 and e.b in (?,1) and a.c = 1 and h.[b] in ";
			}else if(mediaType ==1){
				sql = "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k  from i left join h on h.a = i.c left join a on i.f = a.a left join e on i.b = e.[a]  where i.g = 1 and e.b in (?,1) and a.c = 1 and h.[b] in ";
			}else if (mediaType == 2){
				sql = "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k   from i left join h on h.a = i.c left join a on i.f = a.a left join e on i.b = e.[a]  where e.b in (?,1) and a.c = 1 and h.[b] in ";
			}
			String querySql = new StringBuilder(sql).append(filter).toString();
			return TextUtils.isEmpty(querySql)?Collections.<ScanRecord>emptyList():CleanDatabaseHelper.getInstance().queryItemsBySql(querySql);
		}
		/**
		 * bids filter h.b and gids filter o.b. Both IN texts are checked before any SQL is built,
		 * so a null list, or one that makeInCondition turns into empty text, returns an empty list
		 * without querying.
		 */
		public static List<TrashRecord> queryByBuckets(List<String> gids,List<String> bids,int mediaType){
			if(bids==null||gids==null) return Collections.emptyList();
			StringBuilder sql = new StringBuilder();
			String filter = CleanDatabaseHelper.makeInCondition(bids);
			String typeFilter = CleanDatabaseHelper.makeInCondition(gids);
			if(TextUtils.isEmpty(filter)||TextUtils.isEmpty(typeFilter)) return Collections.emptyList();
			if(mediaType ==0){
				sql.append("select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g]  g,m.[h] f,f.[a] i,m.[j] j,e.b k  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a  left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a]  where m.g = 0 and e.b in (?,1) and a.c = 1 ");
			}else if(mediaType ==1){
				sql.append("select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g] g,m.[h] f,f.[a] i,m.[j] j,e.b k  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a  left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a]  where m.g = 1 and e.b in (?,1) and a.c = 1 ");
			}else if (mediaType == 2){
				sql.append("select m.a a,h.[b] b,f.[b] c,a.b e,d.[c] d ,e.c h,m.[g] g,m.[h] f,f.[a] i,m.[j] j,e.b k  from m left join h on h.a = m.[b] left join f on f.a = m.[c] left join a on m.e = a.a  left join d on m.f = d.a left join e on m.i = e.a left join o on f.[c]=o.[a]  where e.b in (?,1) and a.c = 1 ");
			}
			
				// Both conditions are added after the mediaType-specific base, with leading spaces
				// so they join the base's last condition.
				sql.append(" and h.b in ").append(filter).append(" and o.b in ").append(typeFilter);
				return CleanDatabaseHelper.getInstance().queryEntriesBySql(sql.toString());
		}
		/***
		 * 按文件夹查询文件
		 * @param excepts 白名单
		 * @param mediaType 0、1 按类型过滤，2 不过滤
		 */
		public static List<TrashFile> queryByFolders(List<String> bids,final List<String> excepts,int mediaType){
			// Returns early for null bids or excepts; excepts is wrapped in a WhiteListFilter that
			// queryFilesBySql receives along with the SQL.
			if(bids==null||excepts==null) return Collections.emptyList();
			String filter = CleanDatabaseHelper.makeInCondition(bids);
			WhiteListFilter wlf = new WhiteListFilter(excepts);
			if(TextUtils.isEmpty(filter))return Collections.emptyList();
			String sql = "";
			if(mediaType ==0){
				sql ="select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j  left join d on d.a = j.[b]  left join f on f.[a]=j.[e]  left join a on a.[a]=j.[f] left join o on f.[c]=o.[a] where j.h = 0 and a.c = 1 and o.b in ";
			}else if(mediaType ==1){
				sql ="select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j  left join d on d.a = j.[b]  left join f on f.[a]=j.[e]  left join a on a.[a]=j.[f] left join o on f.[c]=o.[a] where j.h = 1 and a.c = 1 and o.b in ";
			}else if (mediaType == 2){
				sql ="select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j  left join d on d.a = j.[b]  left join f on f.[a]=j.[e]  left join a on a.[a]=j.[f] left join o on f.[c]=o.[a] where a.c = 1 and o.b in ";
			}
			// bids become the IN list on o.b; mediaType 0 or 1 must equal j.h, and 2 leaves j.h
			// unchecked.
			sql = sql + filter;
			return CleanDatabaseHelper.getInstance().queryFilesBySql(sql,wlf);
		}
}
