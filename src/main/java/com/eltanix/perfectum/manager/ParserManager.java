/*
 * Turns XML responses from the server, read from input streams, into model objects, lists or
 * Bundles for the app's screens. Each public method first calls getDocument, which returns null
 * for a null stream or a failed parse, and then returns null itself. Otherwise it finds the first
 * "response", "article" or similar element and copies child element text through getElementString,
 * which gives the EMPTY marker for a tag that is absent. All parses share one
 * DocumentBuilderFactory held by a lazily created singleton, and getDocument closes each stream it
 * parses.
 */
package com.eltanix.perfectum.manager;

import android.os.Bundle;

import com.eltanix.perfectum.IPreferences;
import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.fragments.FreeNumbersListFragment;
import com.eltanix.perfectum.models.Balance;
import com.eltanix.perfectum.models.Charge;
import com.eltanix.perfectum.models.CustomLimit;
import com.eltanix.perfectum.models.DollarRate;
import com.eltanix.perfectum.models.Footnote;
import com.eltanix.perfectum.models.FreeNumber;
import com.eltanix.perfectum.models.Info;
import com.eltanix.perfectum.models.InternetPacket;
import com.eltanix.perfectum.models.LastCallInfo;
import com.eltanix.perfectum.models.LastPayInfo;
import com.eltanix.perfectum.models.News;
import com.eltanix.perfectum.models.Services;
import com.eltanix.perfectum.models.SmsPacket;
import com.eltanix.perfectum.models.Tariffs;
import com.eltanix.perfectum.models.dictionarys.DictionaryPrefix;
import com.eltanix.perfectum.models.dictionarys.DictionaryPrice;
import com.eltanix.perfectum.models.dictionarys.DictionaryRegion;
import com.eltanix.perfectum.models.tariffs.TariffMobileInternet;
import com.eltanix.perfectum.models.tariffs.TariffPreferentialLimit;
import com.eltanix.perfectum.models.tariffs.TariffVoice;
import com.eltanix.perfectum.utils.TranscrypterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParserManager
{

	/**
	 * Value getElementString returns when a tag is absent. It is public, so a model field equal to
	 * this string shows that the server sent no such tag, as opposed to an empty tag, which gives
	 * "".
	 */
	public static final String EMPTY = "empty";
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static ParserManager sInstance;
	/**
	 * Configured once in the constructor. getDocument builds a fresh DocumentBuilder from it for
	 * each stream, so no builder state carries over between parses.
	 */
	private DocumentBuilderFactory mBuilderFactory;

	private ParserManager()
	{
		mBuilderFactory = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs out of parsed responses where the parser supports it
		try
		{
			mBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			mBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			// An exception from any setFeature call skips the calls after it in this block. The
			// factory is still kept and used with whatever features were already set.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the one shared parser. The first call creates it, and every later call returns the
	 * same object.
	 */
	public static ParserManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ParserManager();
		}
		return sInstance;
	}

	/**
	 * Reads status_code and id from the first response element into a Bundle. Both values go
	 * through Integer.parseInt, so each tag must hold a number.
	 */
	public Bundle authorize(InputStream inputStream)
	{
		Bundle savePreferencesBundle;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			savePreferencesBundle = null;
		}
		else
		{
			Element raw = (Element) doc.getElementsByTagName("response").item(0);
			savePreferencesBundle = new Bundle();
			// The status code goes under the shared result-code key and the id under the auth
			// preference key, so the caller can store the id as a preference.
			savePreferencesBundle.putInt(IResultCodes.ARGUMENT_STATUS_CODE, Integer.parseInt(getElementString(raw, "status_code")));
			savePreferencesBundle.putInt(IPreferences.PREFERENCE_AUTH_CODE, Integer.parseInt(getElementString(raw, "id")));
		}
		return savePreferencesBundle;
	}

	/**
	 * Builds one News per article element. Returns null only when the stream could not be parsed,
	 * and an empty list when no article element exists.
	 */
	public List<News> getNewsList(InputStream inputStream)
	{
		List<News> list = new ArrayList<News>();
		Document doc = getDocument(inputStream);
		if (doc != null)
		{
			Element newsElementCount = (Element) doc.getElementsByTagName("newscount").item(0);
			// The server-side total from newscount is copied into every item below. This lets a
			// caller read it from any item, whatever the length of this list.
			int countNews = Integer.parseInt(newsElementCount.getTextContent());

			// get a nodelist of elements
			NodeList nl = doc.getElementsByTagName("article");
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					News news = new News();
					Element el = (Element) nl.item(i);
					news.setId(Integer.parseInt(getElementString(el, "id")));
					news.setTitle(getElementString(el, "title"));
					news.setAnnounce(getElementString(el, "anounce"));
					news.setDate(getElementString(el, "date"));
					news.setNewsCount(countNews);

					list.add(news);
				}
			}
		}
		return doc == null ? null : list;
	}

	/**
	 * Reads only the first article element. A parsed document yields a News object even when some
	 * tags are missing, in which case those fields hold EMPTY.
	 */
	public News getNewsDetail(InputStream inputStream)
	{
		News news = null;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			news = null;
		}
		else
		{
			news = new News();
			Element el = (Element) doc.getElementsByTagName("article").item(0);
			news.setId(Integer.parseInt(getElementString(el, "id")));
			news.setTitle(getElementString(el, "title"));
			news.setDate(getElementString(el, "date"));
			// The full text comes from the str tag; the list parser reads anounce instead and
			// never sets this field.
			news.setFullNews(getElementString(el, "str"));
		}
		return news;
	}

	/**
	 * Same shape as getNewsList, but with no shared count: one Services per services element, null
	 * only on a parse failure.
	 */
	public List<Services> getServicesList(InputStream inputStream)
	{
		List<Services> list = new ArrayList<Services>();
		Document doc = getDocument(inputStream);
		if (doc != null)
		{
			// get a nodelist of elements
			NodeList nl = doc.getElementsByTagName("services");
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					Services service = new Services();
					Element el = (Element) nl.item(i);
					service.setId(Integer.parseInt(getElementString(el, "id")));
					service.setName(getElementString(el, "name"));
					service.setCategoryName(getElementString(el, "categoryname"));
					// The icon address is the fixed picture base plus the iconpic text. If iconpic
					// is missing, the EMPTY marker is appended to the base.
					service.setIcon("http://operator.example/pictures/" + getElementString(el, "iconpic"));
					list.add(service);
				}
			}

		}
		return doc == null ? null : list;
	}

	/**
	 * Parses the first services element and then decides from its setup child whether the service
	 * can be set up, is already active, or has prices.
	 */
	public Services getServiceDetail(InputStream inputStream)
	{
		Services service = null;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			service = null;
		}
		else
		{
			service = new Services();
			NodeList nl = doc.getElementsByTagName("services");
			Element el = (Element) nl.item(0);
			service.setId(Integer.parseInt(getElementString(el, "id")));
			service.setName(getElementString(el, "name"));
			service.setCategoryName(getElementString(el, "categoryname"));
			service.setText(getElementString(el, "text"));

			NodeList nSetup = el.getElementsByTagName("setup");
			Element elSetup = (Element) nSetup.item(0);
			// getElementString returns the full text of setup. So only a setup whose entire text
			// is exactly "0" counts as not installable; a missing setup gives EMPTY and falls to
			// the next branch.
			if (getElementString(el, "setup").equals("0"))
			{
				service.setCanSetup(0);
			}
			else if (elSetup != null)
			{
				service.setCanSetup(1);
				// The whole text content is compared, so nested child tags with text would stop
				// this match.
				if (elSetup.getTextContent().equals("Service is already on"))
				{
					service.setIsServiceActivate(1);
				}
				else if (elSetup.getChildNodes().getLength() != 0)
				{
					service.setBalance(getElementString(elSetup, "balance"));
					service.setMonthPrice(getElementString(elSetup, "month_price"));
					service.setSetupPrice(getElementString(elSetup, "setup_price"));
				}

			}

		}
		return service;
	}

	/**
	 * One Tariffs per tariff element. category must parse as an int, just as id does.
	 */
	public List<Tariffs> getTariffsList(InputStream inputStream)
	{
		List<Tariffs> list = new ArrayList<Tariffs>();
		Document doc = getDocument(inputStream);
		if (doc != null)
		{
			// get a nodelist of elements
			NodeList nl = doc.getElementsByTagName("tariff");
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					Tariffs tariff = new Tariffs();
					Element el = (Element) nl.item(i);
					tariff.setId(Integer.parseInt(getElementString(el, "id")));
					tariff.setName(getElementString(el, "name"));
					tariff.setCategoryId(Integer.parseInt(getElementString(el, "category")));
					tariff.setCategoryName(getElementString(el, "categoryname"));
					tariff.setIcon("http://operator.example/pictures/" + getElementString(el, "iconpic"));
					list.add(tariff);
				}
			}

		}
		return doc == null ? null : list;
	}

	/**
	 * Builds one tariff with three priced sections: voice calls, preferential limits and mobile
	 * internet. Each section is a titled element holding repeated entries with name, price and
	 * footnote.
	 */
	public Tariffs getDetailTariffs(InputStream inputStream)
	{
		Tariffs tariff = null;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			tariff = null;
		}
		else
		{
			tariff = new Tariffs();
			NodeList nl = doc.getElementsByTagName("tariff");
			Element el = (Element) nl.item(0);
			tariff.setId(Integer.parseInt(getElementString(el, "id")));
			tariff.setName(getElementString(el, "name"));
			tariff.setCategoryName(getElementString(el, "categoryname"));
			tariff.setFeeType(getElementString(el, "feetype"));
			tariff.setFeePrice(getElementString(el, "feeprice"));
			tariff.setSetupFee(getElementString(el, "setupfee"));
			String canSetup = getElementString(el, "can_setup");
			// An empty tag gives "" and a missing tag gives EMPTY, and both mean false. Otherwise
			// the text is parsed: "1" gives true, "2" or "0" give false.
			if (!canSetup.isEmpty() && !canSetup.equals(EMPTY))
			{
				tariff.setCanSetup(Integer.parseInt(getElementString(el, "can_setup")) == 1);
			}
			else
			{
				tariff.setCanSetup(false);
			}

			List<TariffVoice> voiceList = new ArrayList<TariffVoice>();
			List<TariffPreferentialLimit> preferentialLimitsList = new ArrayList<TariffPreferentialLimit>();
			List<TariffMobileInternet> internetlist = new ArrayList<TariffMobileInternet>();

			NodeList voiceRoot = el.getElementsByTagName("voice_calls");
			Element elVoice = (Element) voiceRoot.item(0);
			// getElementString matches descendants at any depth in document order. The section's
			// own name tag must therefore come before the nested voice entries, or the first
			// entry's name becomes the title. The same holds for the limit and internet sections
			// below.
			tariff.setTitleVoices(getElementString(elVoice, "name"));
			// Each of the three sections must be present, because its element is dereferenced
			// directly. A section with no entries yields an empty list.
			NodeList voicesNodeList = elVoice.getElementsByTagName("voice");
			for (int i = 0; i < voicesNodeList.getLength(); i++)
			{
				TariffVoice voices = new TariffVoice();
				Element elvoices = (Element) voicesNodeList.item(i);
				voices.setName(getElementString(elvoices, "name"));
				voices.setPrice(getElementString(elvoices, "price"));
				voices.setFootNote(getElementString(elvoices, "footnote"));
				voiceList.add(voices);
			}
			tariff.setVoices(voiceList);

			NodeList limitRoot = el.getElementsByTagName("limit_calls");
			Element elLimit = (Element) limitRoot.item(0);
			tariff.setTitlePreferential(getElementString(elLimit, "name"));
			NodeList limitNodeList = elLimit.getElementsByTagName("limit");
			for (int i = 0; i < limitNodeList.getLength(); i++)
			{
				TariffPreferentialLimit limit = new TariffPreferentialLimit();
				Element ellimit = (Element) limitNodeList.item(i);
				limit.setName(getElementString(ellimit, "name"));
				limit.setPrice(getElementString(ellimit, "price"));
				limit.setFootNote(getElementString(ellimit, "footnote"));
				preferentialLimitsList.add(limit);
			}
			tariff.setPreferentialLimits(preferentialLimitsList);

			NodeList internetRoot = el.getElementsByTagName("internet_calls");
			Element elInternet = (Element) internetRoot.item(0);
			tariff.setTitleInternet(getElementString(elInternet, "name"));
			NodeList internetNodeList = elInternet.getElementsByTagName("internet");
			for (int i = 0; i < internetNodeList.getLength(); i++)
			{
				TariffMobileInternet internet = new TariffMobileInternet();
				Element elinternet = (Element) internetNodeList.item(i);
				internet.setName(getElementString(elinternet, "name"));
				internet.setPrice(getElementString(elinternet, "price"));
				internet.setFootNote(getElementString(elinternet, "footnote"));
				internetlist.add(internet);
			}
			tariff.setMobileInternets(internetlist);

			// getElementsByTagName searches the whole subtree. An info tag inside a section would
			// therefore be found if none comes earlier in the document.
			tariff.setInfo(getElementString(el, "info"));
		}
		return tariff;
	}

	/**
	 * For status codes 19 and 20 only the code is stored and the other Balance fields keep their
	 * defaults. Every other code requires result to parse as a double.
	 */
	public Balance getBalance(InputStream inputStream)
	{
		Balance balance;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			balance = null;
		}
		else
		{
			balance = new Balance();
			Element el = (Element) doc.getElementsByTagName("response").item(0);
			int statusCode = Integer.parseInt(getElementString(el, "status_code"));
			if (statusCode == 19 || statusCode == 20)
			{
				balance.setStatusCode(statusCode);
			}
			else
			{
				balance.setBalance(Double.parseDouble(getElementString(el, "result")));
				balance.setStatusCode(statusCode);
				balance.setTariffName(getElementString(el, "tariff_name"));
				balance.setDateTime(getElementString(el, "datetime"));
			}
		}
		return balance;
	}

	/**
	 * result must parse as a double. Unlike getBalance, no status code is checked first.
	 */
	public DollarRate getDollarRate(InputStream inputStream)
	{
		DollarRate dollarRate;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			dollarRate = null;
		}
		else
		{
			dollarRate = new DollarRate();
			Element el = (Element) doc.getElementsByTagName("response").item(0);
			dollarRate.setValue(Double.parseDouble(getElementString(el, "result")));
			dollarRate.setDateTime(getElementString(el, "datetime"));
		}
		return dollarRate;
	}

	/**
	 * calltype is the only field parsed as a number. The other values stay as the server's
	 * strings, or EMPTY when absent.
	 */
	public LastCallInfo getLastCallInfo(InputStream inputStream)
	{
		LastCallInfo lastCallInfo;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			lastCallInfo = null;
		}
		else
		{
			lastCallInfo = new LastCallInfo();
			Element el = (Element) doc.getElementsByTagName("response").item(0);
			lastCallInfo.setCallType(Integer.parseInt(getElementString(el, "calltype")));
			lastCallInfo.setPhoneNumber(getElementString(el, "phone"));
			lastCallInfo.setZone(getElementString(el, "zone"));
			lastCallInfo.setCharged(getElementString(el, "charged"));
			lastCallInfo.setDurationSec(getElementString(el, "duration"));
			lastCallInfo.setQuantity(getElementString(el, "quantity"));
			lastCallInfo.setCallDateTime(getElementString(el, "date"));
		}
		return lastCallInfo;
	}

	/**
	 * Every field is kept as text. The caller does any conversion of amounts and rate.
	 */
	public LastPayInfo getLastPayment(InputStream inputStream)
	{
		LastPayInfo lastPayInfo;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			lastPayInfo = null;
		}
		else
		{
			lastPayInfo = new LastPayInfo();
			Element el = (Element) doc.getElementsByTagName("response").item(0);
			lastPayInfo.setAmountUsd(getElementString(el, "amount_usd"));
			lastPayInfo.setAmountSum(getElementString(el, "amount_sum"));
			lastPayInfo.setPayDate(getElementString(el, "paydate"));
			lastPayInfo.setPayFrom(getElementString(el, "payfrom"));
			lastPayInfo.setDollarRate(getElementString(el, "payrate"));
		}
		return lastPayInfo;
	}

	/**
	 * Returns null only on a parse failure. Otherwise the list is never empty: with no charge
	 * elements it holds one placeholder Charge flagged as empty.
	 */
	public List<Charge> getCharges(InputStream inputStream)
	{
		List<Charge> charges;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			charges = null;
		}
		else
		{
			charges = new ArrayList<Charge>();
			NodeList nList = doc.getElementsByTagName("charge");
			for (int i = 0; i < nList.getLength(); i++)
			{
				Charge charge = new Charge();
				Element el = (Element) nList.item(i);
				charge.setName(getElementString(el, "name"));
				charge.setAmount(getElementString(el, "amount"));
				// The minutes value is read from the tag spelled minut.
				charge.setMinutes(getElementString(el, "minut"));
				charge.setLimit(getElementString(el, "limit"));
				charge.setQuantity(getElementString(el, "quantity"));
				charge.setData(getElementString(el, "data"));
				charges.add(charge);
			}
			// The placeholder lets a caller tell an empty result apart from a failed request,
			// which returns null, without a separate flag.
			if (charges.size() == 0)
			{
				Charge c = new Charge();
				c.setIsEmpty(true);
				charges.add(c);
			}
		}
		return charges;
	}

	/**
	 * Same contract as getCharges: null on a parse failure, otherwise at least one item, with an
	 * empty-flagged placeholder when no limit element exists.
	 */
	public List<CustomLimit> getLimits(InputStream inputStream)
	{
		Document doc = getDocument(inputStream);
		if (doc != null)
		{
			List<CustomLimit> limits = new ArrayList<CustomLimit>();
			NodeList nList = doc.getElementsByTagName("limit");
			for (int i = 0; i < nList.getLength(); i++)
			{
				CustomLimit limit = new CustomLimit();
				Element el = (Element) nList.item(i);
				if (el != null)
				{
					limit.setName(getElementString(el, "name"));
					limit.setBalance(getElementString(el, "balance"));
					limit.setTotal(getElementString(el, "total"));
					limits.add(limit);
				}
				else
				{
					// A null entry drops every limit already collected and makes the whole result
					// null.
					return null;
				}
			}
			if (limits.size() == 0)
			{
				CustomLimit customLimit = new CustomLimit();
				customLimit.setIsEmpty(true);
				limits.add(customLimit);
			}
			return limits;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Разбирает XML ответ с сервера, который содержит в себе, информацию о
	 * ценах, номерах, регионах и т.д.
	 * 
	 * @param inputStream
	 *            ответ сервера
	 * @return Лист полученных объектов (цены, номера, регионы, сноски)
	 */
	public List<Object> getFreeNumbersDictionary(InputStream inputStream)
	{
		// The result mixes four model types, added in this fixed order: regions, prefixes, prices,
		// footnotes. Callers must separate them by type. Each of the four section elements must be
		// present under the first response element.
		List<Object> dictionaryList;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			dictionaryList = null;
		}
		else
		{
			dictionaryList = new ArrayList<Object>();
			NodeList nList = doc.getElementsByTagName("response");
			Element root = (Element) nList.item(0);

			// regions
			Element regionsElement = (Element) root.getElementsByTagName("regions").item(0);
			NodeList regionsElementsNodeList = regionsElement.getElementsByTagName("region");
			for (int i = 0; i < regionsElementsNodeList.getLength(); i++)
			{
				Element regElement = (Element) regionsElementsNodeList.item(i);
				DictionaryRegion dr = new DictionaryRegion();
				dr.setRegionId(Integer.parseInt(getElementString(regElement, "id")));
				dr.setRegionName(getElementString(regElement, "name"));
				dictionaryList.add(dr);
			}
			// prefixes
			NodeList prefixList = root.getElementsByTagName("prefixes");
			Element prefixesElement = (Element) prefixList.item(0);
			NodeList prefixesElementsNodeList = prefixesElement.getElementsByTagName("prefix");
			for (int i = 0; i < prefixesElementsNodeList.getLength(); i++)
			{
				Element prefElement = (Element) prefixesElementsNodeList.item(i);
				DictionaryPrefix dp = new DictionaryPrefix();
				// Links the prefix to a region through the same numeric id that DictionaryRegion
				// holds.
				dp.setRegionId(Integer.parseInt(getElementString(prefElement, "region")));
				dp.setPrefixNum(getElementString(prefElement, "prefix_num"));
				dictionaryList.add(dp);
			}
			// prices
			NodeList pricesList = root.getElementsByTagName("prices");
			Element pricesElement = (Element) pricesList.item(0);
			NodeList pricesElementsNodeList = pricesElement.getElementsByTagName("price");
			for (int i = 0; i < pricesElementsNodeList.getLength(); i++)
			{
				Element priceElement = (Element) pricesElementsNodeList.item(i);
				DictionaryPrice dpr = new DictionaryPrice();
				dpr.setPriceId(Integer.parseInt(getElementString(priceElement, "id")));
				dpr.setPriceValue(getElementString(priceElement, "price_val"));
				dictionaryList.add(dpr);
			}
			// footnotes
			NodeList footnotesList = root.getElementsByTagName("footnotes");
			Element footnotesElement = (Element) footnotesList.item(0);
			NodeList footnotesElementsNodeList = footnotesElement.getElementsByTagName("footnote");
			for (int i = 0; i < footnotesElementsNodeList.getLength(); i++)
			{
				Element footnoteElement = (Element) footnotesElementsNodeList.item(i);
				Footnote fn = new Footnote();
				// The footnote text is taken whole, without the normalization that the packet
				// parsers apply.
				fn.setText(footnoteElement.getTextContent());
				dictionaryList.add(fn);
			}
		}
		return dictionaryList;
	}

	/**
	 * Yields one of two Bundle shapes. Without number_count, it holds only the error status under
	 * ARGUMENT_ERROR. Otherwise it holds the parsed numbers and the total count.
	 */
	public Bundle getFreeNumberList(InputStream inputStream)
	{
		Document doc = getDocument(inputStream);
		Bundle freeNumberList = null;
		if (doc == null)
		{
			freeNumberList = null;
		}
		else
		{
			int countAllFreeNumbers;
			// get number count
			NodeList root = doc.getElementsByTagName("number_count");
			Element rootElement = (Element) root.item(0);
			if (rootElement == null)
			{
				NodeList errors = doc.getElementsByTagName("response");
				rootElement = (Element) errors.item(0);
				freeNumberList = new Bundle();
				// A response lacking both number_count and status_code makes parseInt fail on
				// EMPTY instead of producing an error bundle.
				freeNumberList.putInt(FreeNumbersListFragment.ARGUMENT_ERROR, Integer.parseInt(getElementString(rootElement, "status_code")));
			}
			else
			{
				countAllFreeNumbers = Integer.parseInt(rootElement.getTextContent());
				// get numbers
				ArrayList<FreeNumber> freeNumbers = new ArrayList<FreeNumber>();
				NodeList nList = doc.getElementsByTagName("free_number");
				for (int i = 0; i < nList.getLength(); i++)
				{
					Element el = (Element) nList.item(i);
					FreeNumber freeNumber = new FreeNumber();
					freeNumber.setPrefix(getElementString(el, "prefix"));
					freeNumber.setNumber(getElementString(el, "number"));
					freeNumber.setRegion(getElementString(el, "region"));
					freeNumber.setPrice(getElementString(el, "price"));
					freeNumber.setDate(getElementString(el, "edate"));
					freeNumbers.add(freeNumber);
				}
				freeNumberList = new Bundle();
				freeNumberList.putParcelableArrayList(FreeNumbersListFragment.ARGUMENT_PAGE_LIST, freeNumbers);
				// The count comes from number_count, so it can exceed the number of free_number
				// elements in this response. For example, a response may carry 20 numbers with a
				// count of 350.
				freeNumberList.putInt(FreeNumbersListFragment.ARGUMENT_NUMBERS_COUNT, countAllFreeNumbers);
			}
		}
		return freeNumberList;
	}

	/**
	 * Every packet shares the single document-level footnote, normalized once before the loop. id,
	 * can_setup and active must all parse as ints.
	 */
	public ArrayList<InternetPacket> getInternetPackets(InputStream inputStream)
	{
		ArrayList<InternetPacket> internetPacketsList = null;
		String footnote;
		Document doc = getDocument(inputStream);
		if (doc != null)
		{
			Element footnoteElement = (Element) doc.getElementsByTagName("footnote").item(0);
			// With no footnote element no list is built, even when pocket elements exist, and the
			// result is indistinguishable from a parse failure.
			if (footnoteElement == null)
				return null;
			footnote = TranscrypterUtils.getNormalHtml(footnoteElement.getTextContent());
			internetPacketsList = new ArrayList<InternetPacket>();

			NodeList nl = doc.getElementsByTagName("pocket");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element el = (Element) nl.item(i);
				InternetPacket internetPacket = new InternetPacket();
				internetPacket.setId(Integer.parseInt(getElementString(el, "id")));
				internetPacket.setName(getElementString(el, "name"));
				internetPacket.setLimitQuantity(getElementString(el, "limit_quantity"));
				internetPacket.setPrice(getElementString(el, "price"));
				internetPacket.setPricePeriod(getElementString(el, "price_period"));
				internetPacket.setCmdUssd(getElementString(el, "cmd_ussd"));
				internetPacket.setCmdSms(getElementString(el, "cmd_sms"));
				internetPacket.setFootnote(footnote);
				internetPacket.setCanSetup(Integer.parseInt(getElementString(el, "can_setup")));
				internetPacket.setActive(Integer.parseInt(getElementString(el, "active")));
				internetPacketsList.add(internetPacket);
			}
		}
		else
			return null;
		return internetPacketsList;
	}

	/**
	 * Same parsing as getInternetPackets but without price period, setup or active fields. A
	 * parsed document with a footnote and no pocket gives an empty list.
	 */
	public ArrayList<SmsPacket> getSmsPackets(InputStream inputStream)
	{
		ArrayList<SmsPacket> smsPacketsList = null;
		String footnote = null;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			smsPacketsList = null;
		}
		else
		{
			Element footnoteElement = (Element) doc.getElementsByTagName("footnote").item(0);
			// As for internet packets, no footnote element gives null, the same as a parse failure.
			if (footnoteElement == null)
				return null;
			footnote = TranscrypterUtils.getNormalHtml(footnoteElement.getTextContent());
			smsPacketsList = new ArrayList<SmsPacket>();

			NodeList nl = doc.getElementsByTagName("pocket");
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					Element el = (Element) nl.item(i);
					SmsPacket smsPacket = new SmsPacket();
					smsPacket.setId(Integer.parseInt(getElementString(el, "id")));
					smsPacket.setName(getElementString(el, "name"));
					smsPacket.setLimitQuantity(getElementString(el, "limit_quantity"));
					smsPacket.setPrice(getElementString(el, "price"));
					smsPacket.setCmdUssd(getElementString(el, "cmd_ussd"));
					smsPacket.setCmdSms(getElementString(el, "cmd_sms"));
					smsPacket.setFootnote(footnote);
					smsPacketsList.add(smsPacket);
				}
			}
		}
		return smsPacketsList;
	}

	/**
	 * Returns the status code and begin_date. begin_date is EMPTY when the tag is missing, so
	 * callers must check for that marker before using it as a date.
	 */
	public Bundle getSetupOrShutOffResult(InputStream inputStream)
	{
		Bundle bundle;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			bundle = null;
		}
		else
		{
			Element el = (Element) doc.getElementsByTagName("response").item(0);
			int statusCode = Integer.parseInt(getElementString(el, "status_code"));
			String beginDate = getElementString(el, "begin_date");
			bundle = new Bundle();
			bundle.putInt(IResultCodes.ARGUMENT_STATUS_CODE, statusCode);
			bundle.putString(IResultCodes.ARGUMENT_BEGIN_DATE, beginDate);
		}
		return bundle;
	}

	/**
	 * Holds only the normalized info text. A missing info tag passes EMPTY to the normalizer.
	 */
	public Info getInfo(InputStream inputStream)
	{
		Info info;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			info = null;
		}
		else
		{
			Element el = (Element) doc.getElementsByTagName("response").item(0);
			info = new Info();
			info.setInfo(TranscrypterUtils.getNormalHtml(getElementString(el, "info")));
		}
		return info;
	}

	/**
	 * Returns just the status code. It has the same shape as checkRegistration, and both share the
	 * result-code key, so a single handler can read either.
	 */
	public Bundle getCall(InputStream inputStream)
	{
		Bundle bundle;
		int statusCode;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			bundle = null;
		}
		else
		{
			Element rootElement = (Element) doc.getElementsByTagName("response").item(0);
			statusCode = Integer.parseInt(getElementString(rootElement, "status_code"));
			bundle = new Bundle();
			bundle.putInt(IResultCodes.ARGUMENT_STATUS_CODE, statusCode);
		}
		return bundle;
	}

	public Bundle checkRegistration(InputStream inputStream)
	{
		Bundle bundle;
		int statusCode;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			bundle = null;
		}
		else
		{
			Element rootElement = (Element) doc.getElementsByTagName("response").item(0);
			statusCode = Integer.parseInt(getElementString(rootElement, "status_code"));
			bundle = new Bundle();
			bundle.putInt(IResultCodes.ARGUMENT_STATUS_CODE, statusCode);
		}
		return bundle;
	}

	/**
	 * Besides the status code, returns the imsi text under the preference key, EMPTY when absent,
	 * for the caller to store.
	 */
	public Bundle activation(InputStream inputStream)
	{
		Bundle bundle;
		int statusCode;
		Document doc = getDocument(inputStream);
		if (doc == null)
		{
			bundle = null;
		}
		else
		{
			Element rootElement = (Element) doc.getElementsByTagName("response").item(0);
			statusCode = Integer.parseInt(getElementString(rootElement, "status_code"));
			bundle = new Bundle();
			bundle.putString(IPreferences.PREFERENCE_IMSI, getElementString(rootElement, "imsi"));
			bundle.putInt(IResultCodes.ARGUMENT_STATUS_CODE, statusCode);
		}
		return bundle;
	}

	// ================== PRIVATE METHODS =======================

	private Document getDocument(InputStream inputStream)
	{
		Document doc;
		if (inputStream == null)
		{
			doc = null;
		}
		else
		{
			try
			{
				DocumentBuilder builder = mBuilderFactory.newDocumentBuilder();
				doc = builder.parse(inputStream);
				// Merges adjacent text nodes, so getTextContent on a leaf returns the value in one
				// piece.
				doc.normalizeDocument();
				return doc;
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (DOMException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The stream is closed whether or not it could be parsed.
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Reached only after one of the catch blocks has run, since a successful parse returns
			// from inside the try block.
			doc = null;
		}
		return doc;
	}

	/**
	 * Finds the first descendant at any depth named elementTag and returns all of its text, nested
	 * text included. For example, <a><b>5</b></a> with tag "b" gives "5", an empty <b/> gives "",
	 * and no b gives EMPTY.
	 */
	private String getElementString(Element element, String elementTag)
	{
		String str = EMPTY;
		// element must not be null. Each caller passes an element it has already located.
		Element el = (Element) element.getElementsByTagName(elementTag).item(0);
		if (el != null)
			str = el.getTextContent();
		return str;
	}

}
