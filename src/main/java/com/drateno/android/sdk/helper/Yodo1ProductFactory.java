package com.drateno.android.sdk.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The product catalogue shipped as assets/yodo1_payinfo.xml: one &lt;product&gt; element per
 * product, with the attributes productId, productName, productDesc, productPrice, currency, coin,
 * isRepeated (1 = consumable), optional priceDisplay, and fid&lt;CHANNEL&gt; for each
 * pay channel's own product number. Callers get copies, so they may change what they get.
 */
public class Yodo1ProductFactory {
	private static final String FILE = "yodo1_payinfo.xml";
	private static final Yodo1ProductFactory instance = new Yodo1ProductFactory();

	private final Map<String, Element> elements = new LinkedHashMap<>();
	private final Map<String, ProductData> products = new LinkedHashMap<>();

	public static Yodo1ProductFactory getInstance() {
		return instance;
	}

	/**
	 * Reads the catalogue; throws when the file is missing or not valid XML.
	 */
	public synchronized void init(Context context) throws Exception {
		NodeList nodes;
		// The whole document is parsed into memory, so the stream may close before the nodes are
		// read.
		try (InputStream in = context.getAssets().open(FILE)) {
			nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("product");
		}
		// Clearing only after a successful parse keeps the old catalogue when the file fails to
		// open or parse.
		elements.clear();
		products.clear();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			ProductData product = new ProductData(element.getAttribute("productId"));
			product.setProductName(element.getAttribute("productName"));
			product.setProductDesc(element.getAttribute("productDesc"));
			// A missing or non-numeric productPrice, coin or isRepeated throws
			// NumberFormatException out of init; products read before it stay.
			product.setProductPrice(Double.parseDouble(element.getAttribute("productPrice")));
			product.setPriceDisplay(element.getAttribute("priceDisplay"));
			product.setCurrency(element.getAttribute("currency"));
			product.setCoin(Integer.parseInt(element.getAttribute("coin")));
			product.setIsRepeated(Integer.parseInt(element.getAttribute("isRepeated")));
			// A repeated productId replaces the earlier entry but keeps its first position in the
			// map.
			elements.put(product.getProductId(), element);
			products.put(product.getProductId(), product);
		}
	}

	public synchronized Element getProductElement(String productId) {
		return elements.get(productId);
	}

	public synchronized List<Element> getAllProduct() {
		// The elements themselves are shared, not copied, unlike getProducts.
		return new ArrayList<>(elements.values());
	}

	public synchronized List<ProductData> getProducts() {
		List<ProductData> list = new ArrayList<>();
		for (ProductData product : products.values()) {
			list.add(product.copy());
		}
		return list;
	}

	/**
	 * A copy of the product, or null when the catalogue has no such product.
	 */
	public synchronized ProductData getProductData(String productId) {
		ProductData product = products.get(productId);
		return product == null ? null : product.copy();
	}

	/**
	 * Takes the name, description and prices a pay channel reports into the catalogue.
	 */
	public synchronized void updataProductData(ProductData productData) {
		// Unknown ids are ignored; currency, coin and channel numbers keep their catalogue values.
		ProductData product = products.get(productData.getProductId());
		if (product != null) {
			product.setProductName(productData.getProductName());
			product.setProductDesc(productData.getProductDesc());
			product.setProductPrice(productData.getProductPrice());
			product.setPriceDisplay(productData.getPriceDisplay());
		}
	}
}
