/*
 * Part of the stand-in backend (see StubServer): the hospitals of the service tab's "医院" page
 * and their doctors, seeded from data/hospital.json; the list pages by 10, the detail is by id.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HospitalRoutes {

    static void register(final StubServer s) {
        s.store.seed("hospital");
        s.route("/api/hospital/list", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> h : s.store.table("medical_hospitals")) {
                Map<String, Object> row = new LinkedHashMap<>(h);
                row.remove("description");
                rows.add(row);
            }
            return StubServer.ok(Store.page(rows, req.intParam("page", 1), 1, 10));
        });
        s.route("/api/hospital/detail", req -> {
            Map<String, Object> h = s.store.find("medical_hospitals", req.param("id"));
            if (h == null) {
                return StubServer.fail("医院不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>(h);
            data.put("hospital_expert", s.store.where("hospital_doctors", "hospital_id", h.get("id")));
            return StubServer.ok(data);
        });
    }
}
