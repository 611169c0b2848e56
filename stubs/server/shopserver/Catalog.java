/*
 * The shop's stores and goods, seeded from seed.json's "stores" and "goods": so far only what
 * the orders show (ids, names, prices, pictures, the owner of a store). Other areas add their
 * fields to these classes and to the seed entries.
 */
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Catalog {

	public static class Store {
		public String store_id;
		public String store_name;
		/** The member who owns the store. */
		public String member_id;
		/** A picture name, served by ShopServer.image. */
		public String store_avatar;
	}

	public static class Goods {
		public String goods_id;
		public String goods_name;
		public String goods_price;
		/** A picture name, served by ShopServer.image. */
		public String goods_image;
		public String store_id;
	}

	public final List<Store> stores = new ArrayList<>();
	public final List<Goods> goods = new ArrayList<>();

	Catalog(ShopServer s) {
		stores.addAll(Arrays.asList(s.gson.fromJson(s.seed.get("stores"), Store[].class)));
		goods.addAll(Arrays.asList(s.gson.fromJson(s.seed.get("goods"), Goods[].class)));
	}

	public Store store(String id) {
		for (Store st : stores) {
			if (st.store_id.equals(id)) {
				return st;
			}
		}
		return null;
	}

	public Goods goods(String id) {
		for (Goods g : goods) {
			if (g.goods_id.equals(id)) {
				return g;
			}
		}
		return null;
	}
}
