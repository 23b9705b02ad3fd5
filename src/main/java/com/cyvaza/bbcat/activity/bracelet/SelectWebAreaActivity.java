/*
 * Shows provinces as groups of an expandable list and loads each group's sub-areas the first time
 * it is expanded. The chosen entry is returned by posting an AreaEvent. The initial getCity call
 * with an empty id fetches the top level; expanding a group calls it again with that group's id
 * and position. sign keeps at most one group open, so opening another collapses the previous one.
 * Choosing a child posts the event on the default EventBus and closes the screen.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.view.View;
import android.widget.ExpandableListView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.AreaListAdapter;
import com.cyvaza.bbcat.bean.AreaVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectWebAreaActivity extends SimpleActivity {
	@ViewInject(R.id.el_chapter)
	private ExpandableListView lv_list;
	private AreaListAdapter adapter;
	/**
	 * -1 means no group is open; otherwise it is the position of the one expanded group.
	 */
	private int sign = -1;// 设置初始位置

	@Override
	public void initBusiness() {
		new TitleBar(activity).back().setTitle("选择城市");
		adapter = new AreaListAdapter(activity, new ArrayList<AreaVo>());
		lv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child is sent as is, whether it is a real sub-area or the group copy added
				// when a group has no sub-areas.
				AreaVo areaVo = (AreaVo) adapter.getChild(groupPosition, childPosition);
				AntiTheftSystemActivity.AreaEvent event = new AntiTheftSystemActivity.AreaEvent();
				event.setAreaVo(areaVo);
				EventBus.getDefault().post(event);
				finish();
				return true;
			}
		});
		lv_list.setGroupIndicator(null);
		lv_list.setAdapter(adapter);
		lv_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// isShown is set only after a successful child load, so a group whose load failed
				// is fetched again on the next expand.
				if (!((AreaVo) adapter.getGroup(groupPosition)).isShown()) {
					showDialog();
					getCity(((AreaVo) adapter.getGroup(groupPosition)).getId(), groupPosition, (AreaVo) adapter.getGroup(groupPosition));
				}
			}
		});
		lv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// With group 2 open, tapping group 5 collapses 2, expands and scrolls to 5;
				// tapping 2 again only collapses it. Returning true keeps the list from also
				// toggling the group itself.
				if (sign == -1) {
					lv_list.expandGroup(groupPosition);
					lv_list.setSelectedGroup(groupPosition);
					sign = groupPosition;
				} else if (sign == groupPosition) {
					lv_list.collapseGroup(sign);
					sign = -1;
				} else {
					lv_list.collapseGroup(sign);
					lv_list.expandGroup(groupPosition);
					lv_list.setSelectedGroup(groupPosition);
					sign = groupPosition;
				}
				return true;
			}
		});
		// An empty id leaves "id" out of the request, and the reply is then treated as the
		// province list.
		getCity("", 0, null);
	}

	private void getCity(final String id, final int position, final AreaVo tempVo) {
		PostParams params = new PostParams();
		if (!Utils.isEmpty(id)) {
			params.put("id", id);
		}
		HttpUtils.postJSONObject(activity, "http://v2.server.example/api/web/district", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
			@Override
			public void getResp(JSONObject jobj) {
				dismissDialog();
				RespVo respVo = GsonTools.getVo(jobj.toString(), RespVo.class);
				if (respVo.isSuccess()) {
					AllCities allCities = respVo.getData(activity, jobj, AllCities.class);
					// Each province starts with an empty child list so its sub-areas can be added
					// when it is first expanded.
					if (Utils.isEmpty(id)) {
						List<AreaVo> areaVos = allCities.getAllProvince();
						for (AreaVo areaVo : areaVos) {
							areaVo.setChild(new ArrayList<AreaVo>());
						}
						adapter.addParents(areaVos);
					} else {
						if (!Utils.isEmpty(allCities.getAllProvince())) {
							adapter.addChilds(position, allCities.getAllProvince());
						} else {
							// A group with no sub-areas gets itself as its only child, so it can
							// still be selected.
							adapter.addChild(position, tempVo);
						}
						((AreaVo) adapter.getGroup(position)).setIsShown(true);
					}
				}
			}

			@Override
			public void doFailed() {
				dismissDialog();
			}
		});
	}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_select_area;
	}

	/**
	 * Gson target for the reply's data; both provinces and sub-areas arrive in allProvince.
	 */
	public static class AllCities {
		private List<AreaVo> allProvince;

		public List<AreaVo> getAllProvince() {
			return allProvince;
		}

		public void setAllProvince(List<AreaVo> allProvince) {
			this.allProvince = allProvince;
		}
	}
}
