/*
 * Wraps a remote HTTP service for an Android client, turning each endpoint into a typed call.
 * Every data method builds a path, query string or JSON body from its arguments, then hands it to
 * sendRequest, which prefixes the service base URL, runs the request and returns the response body
 * as text. The method then parses that text into the matching dto objects. Stream methods go
 * through openConnection and return the connection itself, so the caller reads the bytes. The
 * province list is built locally with no request.
 */
package com.zentanix.androidekap;

import com.zentanix.androidekap.dto.BasvuruKarar;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.BultenDosyaBilgi;
import com.zentanix.androidekap.dto.DosyaBilgi;
import com.zentanix.androidekap.dto.IhaleBilgisi;
import com.zentanix.androidekap.dto.IhaleDokumanBilgiVeSonuc;
import com.zentanix.androidekap.dto.IlBilgisi;
import com.zentanix.androidekap.dto.IlanBilgisi;
import com.zentanix.androidekap.dto.KurulGundemBilgi;
import com.zentanix.androidekap.dto.KurulKararTutanakBilgi;
import com.zentanix.androidekap.dto.MevzuatAramaC;
import com.zentanix.androidekap.dto.MevzuatAramaG;
import com.zentanix.androidekap.dto.MobilYaklasikMaliyetSinirDegerler;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirC;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirG;
import com.zentanix.androidekap.dto.SikayetBasvurusuSorgulaC;
import com.zentanix.androidekap.dto.SikayetBasvurusuSorgulaG;
import com.zentanix.androidekap.dto.SonucIlani;
import com.zentanix.androidekap.dto.TarihBilgi;
import com.zentanix.androidekap.dto.YasakliSorgulaC;
import com.zentanix.androidekap.dto.YasakliSorgulaG;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilCihazBilgiServisi
{
	/**
	 * Reset at the start of every sendRequest call and filled while reading the body. Because it
	 * is an instance field, concurrent calls on one instance write to the same buffer.
	 */
	StringBuilder responseBuffer;
	/**
	 * Passed to HttpClientFactory.getThreadSafeClient on every sendRequest call. It stays false
	 * unless code holding this instance changes it.
	 */
	boolean trustAllHosts = false;
	
	/**
	 * Runs one request against GlobalVar.getServisUrl() plus url. For GET, parameter is appended
	 * straight onto the URL. For POST, it is sent as a UTF-8 JSON body. A 200 returns the body
	 * text, and a 300 throws an Exception whose message is the body. Any other status returns an
	 * empty string, because nothing was appended to the fresh buffer.
	 */
	private String sendRequest(String methodType, String url, String parameter) throws Exception
	{
		url=GlobalVar.getServisUrl()+url;
		responseBuffer = new StringBuilder();
		CloseableHttpResponse response=null;
		try {
			// Only "GET" and "POST" set response; the status checks below dereference it.
			if (methodType.equals("GET"))
			{
				HttpGet httpGet = new HttpGet(url + parameter);
				httpGet.setHeader("User-Agent", GlobalVar.getAndroidVersiyon());
				response = HttpClientFactory.getThreadSafeClient(trustAllHosts).execute(httpGet);
			}
			else if (methodType.equals("POST"))
			{
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new StringEntity(parameter, "UTF-8"));
				httpPost.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
				httpPost.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
				httpPost.setHeader("User-Agent", GlobalVar.getAndroidVersiyon());
				response = HttpClientFactory.getThreadSafeClient(trustAllHosts).execute(httpPost);
			}

			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				InputStream stream = response.getEntity().getContent();
				// The reader uses the platform default charset. readLine drops line breaks, so a
				// multi-line body comes back as one joined line, which JSON parsing tolerates.
				BufferedReader rd = new BufferedReader(new InputStreamReader(stream));
				String line;

				while ((line = rd.readLine()) != null) {
					responseBuffer.append(line);
				}

				return responseBuffer.toString();
			}

			// A 300 status carries an error text in the body. Double quotes are stripped before it
			// becomes the exception message, so a JSON string body such as "Hata" surfaces as
			// Hata.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MULT_CHOICE) {

				InputStream stream = response.getEntity().getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(stream));
				String line;

				while ((line = rd.readLine()) != null) {
					responseBuffer.append(line);
				}
				throw new Exception(responseBuffer.toString().replace("\"", ""));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// Closing in finally releases the connection on the success, thrown-error and
			// fall-through paths alike.
			if (response != null) response.close();
		}
		return responseBuffer.toString();
	}
	/**
	 * Builds the full URL as base URL + url + parameter and opens a connection that callers stream
	 * from. Only "GET" assigns a connection; for any other method type the result is null.
	 */
	private URLConnection openConnection(String methodType, String url, String parameter)
	{
		parameter=url+parameter;
		url=GlobalVar.getServisUrl()+parameter;
		URLConnection con = null;

		if (methodType.equals("GET"))
		{
			try
			{
				con = new URL(url).openConnection();
				con.setRequestProperty("User-Agent", GlobalVar.getAndroidVersiyon());
				// If the URL is malformed, con stays null. If connect() throws an IOException, con
				// holds the opened but unconnected object. Either way the failure is only printed,
				// so callers must check what they get back.
				con.connect();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		else if (methodType.equals("POST"))
		{

		}
		return con;
	}
	
	/**
	 * Returns a fresh 82-entry array each call, with the "Tümü" entry at index 0 carrying 0. The
	 * remaining entries are ordered by name, not by their number, so the array index and the
	 * number differ. For example, index 5 is Aksaray with 68. Code that maps a selection back to
	 * its number must read it from the entry, not use the index.
	 */
	public static IlBilgisi[] getIller()
	{
		IlBilgisi[] iller=new IlBilgisi[82];
		iller[0]=new IlBilgisi("Tümü",0);
		iller[1]=new IlBilgisi("Adana",1);
		iller[2]=new IlBilgisi("Adıyaman",2);
		iller[3]=new IlBilgisi("Afyonkarahisar",3);
		iller[4]=new IlBilgisi("Ağrı",4);
		iller[5]=new IlBilgisi("Aksaray",68);
		iller[6]=new IlBilgisi("Amasya",5);
		iller[7]=new IlBilgisi("Ankara",6);
		iller[8]=new IlBilgisi("Antalya",7);
		iller[9]=new IlBilgisi("Ardahan",75);
		iller[10]=new IlBilgisi("Artvin",8);
		iller[11]=new IlBilgisi("Aydın",9);
		iller[12]=new IlBilgisi("Balıkesir",10);
		iller[13]=new IlBilgisi("Bartın",74);
		iller[14]=new IlBilgisi("Batman",72);
		iller[15]=new IlBilgisi("Bayburt",69);
		iller[16]=new IlBilgisi("Bilecik",11);
		iller[17]=new IlBilgisi("Bingöl",12);
		iller[18]=new IlBilgisi("Bitlis",13);
		iller[19]=new IlBilgisi("Bolu",14);
		iller[20]=new IlBilgisi("Burdur",15);
		iller[21]=new IlBilgisi("Bursa",16);
		iller[22]=new IlBilgisi("Çanakkale",17);
		iller[23]=new IlBilgisi("Çankırı",18);
		iller[24]=new IlBilgisi("Çorum",19);
		iller[25]=new IlBilgisi("Denizli",20);
		iller[26]=new IlBilgisi("Diyarbakır",21);
		iller[27]=new IlBilgisi("Düzce",81);
		iller[28]=new IlBilgisi("Edirne",22);
		iller[29]=new IlBilgisi("Elazığ",23);
		iller[30]=new IlBilgisi("Erzincan",24);
		iller[31]=new IlBilgisi("Erzurum",25);
		iller[32]=new IlBilgisi("Eskişehir",26);
		iller[33]=new IlBilgisi("Gaziantep",27);
		iller[34]=new IlBilgisi("Giresun",28);
		iller[35]=new IlBilgisi("Gümüşhane",29);
		iller[36]=new IlBilgisi("Hakkari",30);
		iller[37]=new IlBilgisi("Hatay",31);
		iller[38]=new IlBilgisi("Iğdır",76);
		iller[39]=new IlBilgisi("Isparta",32);
		iller[40]=new IlBilgisi("İstanbul",34);
		iller[41]=new IlBilgisi("İzmir",35);
		iller[42]=new IlBilgisi("Kahramanmaraş",46);
		iller[43]=new IlBilgisi("Karabük",78);
		iller[44]=new IlBilgisi("Karaman",70);
		iller[45]=new IlBilgisi("Kars",36);
		iller[46]=new IlBilgisi("Kastamonu",37);
		iller[47]=new IlBilgisi("Kayseri",38);
		iller[48]=new IlBilgisi("Kırıkkale",71);
		iller[49]=new IlBilgisi("Kırklareli",39);
		iller[50]=new IlBilgisi("Kırşehir",40);
		iller[51]=new IlBilgisi("Kilis",79);
		iller[52]=new IlBilgisi("Kocaeli",41);
		iller[53]=new IlBilgisi("Konya",42);
		iller[54]=new IlBilgisi("Kütahya",43);
		iller[55]=new IlBilgisi("Malatya",44);
		iller[56]=new IlBilgisi("Manisa",45);
		iller[57]=new IlBilgisi("Mardin",47);
		iller[58]=new IlBilgisi("Mersin",33);
		iller[59]=new IlBilgisi("Muğla",48);
		iller[60]=new IlBilgisi("Muş",49);
		iller[61]=new IlBilgisi("Nevşehir",50);
		iller[62]=new IlBilgisi("Niğde",51);
		iller[63]=new IlBilgisi("Ordu",52);
		iller[64]=new IlBilgisi("Osmaniye",80);
		iller[65]=new IlBilgisi("Rize",53);
		iller[66]=new IlBilgisi("Sakarya",54);
		iller[67]=new IlBilgisi("Samsun",55);
		iller[68]=new IlBilgisi("Siirt",56);
		iller[69]=new IlBilgisi("Sinop",57);
		iller[70]=new IlBilgisi("Sivas",58);
		iller[71]=new IlBilgisi("Şanlıurfa",63);
		iller[72]=new IlBilgisi("Şırnak",73);
		iller[73]=new IlBilgisi("Tekirdağ",59);
		iller[74]=new IlBilgisi("Tokat",60);
		iller[75]=new IlBilgisi("Trabzon",61);
		iller[76]=new IlBilgisi("Tunceli",62);
		iller[77]=new IlBilgisi("Uşak",64);
		iller[78]=new IlBilgisi("Van",65);
		iller[79]=new IlBilgisi("Yalova",77);
		iller[80]=new IlBilgisi("Yozgat",66);
		iller[81]=new IlBilgisi("Zonguldak",67);
		return iller;
	}

	/**
	 * Captcha Kodunun doğruluğunu kontrol eder.
	 * 
	 * @param captcha
	 *            Captcha resmi üzerindeki kod {String}
	 */
	public BoolResult CaptchaDogrulama(String captcha) throws Exception
	{
		try
		{
			String resultJson = sendRequest("GET","GetirCaptcha/Sonuc/", captcha);
			JSONObject object = new JSONObject(resultJson);
			return new BoolResult(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Servise requestte bulunan versiyonla güncel olan versiyonun kıyaslamasını sağlar.
	 * 
	 * @param param
	 *            Sorgu dizgesine anahtar=değer olarak eklenen parametreler
	 */
	public BoolResult CheckClientVersion(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";

		for (int i = 0; i < param.size(); i++)
		{
			if (i != 0) url += "&";

			url += param.get(i).getKey() + "=" + param.get(i).getValue();
		}

		String resultText = "";
		BoolResult result = null;

		try
		{
			resultText = sendRequest("GET","CheckClientVersion?", url);
			JSONObject object = new JSONObject(resultText);
			result =  new BoolResult(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return result;
	}

	/**
	 * Belirli sayıda ve belirli parametrelere göre uygun sonuç ilanlarını getirir.
	 * 
	 * @param param
	 */
	public IlanBilgisi[] GetirBelirliSayidaAktifSonucIlanlariByIKN(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";
		String resultText = "";
		IlanBilgisi[] ilanlar = null;

		for (int i = 0; i < param.size(); i++)
		{
			url += "/" + URLEncoder.encode(param.get(i).getValue(), "UTF-8");
		}

		// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
		try
		{
			resultText = sendRequest("GET","SonucIlanlari", url);
			JSONArray objectArray = new JSONArray(resultText);
			// The array has one entry per element of the returned JSON array. An empty reply array
			// gives an empty result, not null.
			ilanlar = new IlanBilgisi[objectArray.length()];

			for (int index = 0; index < ilanlar.length; index++)
			{
				ilanlar[index] = new IlanBilgisi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return ilanlar;
	}

	/**
	 * Captcha resmini getirir.
	 */
	public BoolResult GetirCaptchaImg() throws Exception
	{
		BoolResult result = null;
		String resultJson = "";

		try
		{
			resultJson = sendRequest("GET","GetirCaptcha", "");
			JSONObject object = new JSONObject(resultJson);
			result = new BoolResult(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return result;
	}

	/**
	 * Dosyaya stream üzerinden ulaşımı sağlar.
	 * 
	 * @param param
	 */
	public URLConnection GetirDosyaStreamByIdAndIKN(List<KeyValuePair<String, String>> param) throws UnsupportedEncodingException
	{
		String url = "";

		for (int i = 0; i < param.size(); i++)
		{
			url += "/" + URLEncoder.encode(param.get(i).getValue(), "UTF-8");
		}

		try
		{
			return openConnection("GET","Dosya/Stream", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Günlük bülten ve sonuçlara binary stream üzerinden ulaşımı sağlar.
	 * 
	 * @param param
	 */
	public URLConnection GetirGunlukBultenStreamByStringIhaleTipiVeSonucTipi(List<KeyValuePair<String, String>> param) throws UnsupportedEncodingException
	{
		// Each encoded value is followed by "/", and the fixed suffix comes last with an empty
		// prefix. For example, values ["x","y"] open x/y/BultenVeSonuc/Stream under the base URL.
		String url = "";

		for (int i = 0; i < param.size(); i++)
		{
			url += URLEncoder.encode(param.get(i).getValue(), "UTF-8") + "/";
		}

		url += "BultenVeSonuc/Stream";

		try
		{
			return openConnection("GET","", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Günlük Bültenleri ve Sonuçları listesini verir.
	 */
	public BultenDosyaBilgi[] GetirGunlukBultenlerVeSonucListesi() throws Exception
	{
		BultenDosyaBilgi[] dosyalarbilgisi = null;

		// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
		try
		{
			String resultJson = sendRequest("GET","KamuIhaleBultenleriVeSonuclari", "");
			JSONArray objectArray = new JSONArray(resultJson);

			dosyalarbilgisi = new BultenDosyaBilgi[objectArray.length()];

			for (int index = 0; index < dosyalarbilgisi.length; index++)
			{
				dosyalarbilgisi[index] = new BultenDosyaBilgi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		return dosyalarbilgisi;
	}

	/**
	 * İdari Şartname İndirme Kullanıcıya İzin Verilebilir mi?
	 */
	public BoolResult GetirIdariSartnameIndirilebilirMi(String RQIhaleKayitNumarasi, String RQDosyaId) throws Exception
	{
		BoolResult result = null;
		String parameter = RQIhaleKayitNumarasi + "/" + RQDosyaId;

		try
		{
			String resultJson = sendRequest("GET","IdariSartnameIndirilebilirMi/", parameter);
			JSONObject object = new JSONObject(resultJson);
			result = new BoolResult(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		return result;
	}

	/**
	 * İdari Şartnamenin stream yoluyla gönderilmesini sağlar.
	 * 
	 * @param RQDosyaId
	 */
	public URLConnection GetirIdariSartnameStream(String RQDosyaId)
	{
		String url = "";

		url += RQDosyaId;

		try
		{
			return openConnection("GET","IdariSartname/Stream/", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * İhale arama işlemini gerçekleştirir.
	 * 
	 * @param param
	 */
	public IhaleBilgisi[] GetirIhaleArama(List<KeyValuePair<String, String>> param) throws Exception
	{
		String parameters = "";
		String resultText = "";

		JSONObject requestObject = new JSONObject();
		IhaleBilgisi[] ihaleler = null;

		for (int i = 0; i < param.size(); i++)
		{
			try
			{
				// Parametreler İhale Arama isteiğine ekleniyor.
				requestObject.put(param.get(i).getKey(), param.get(i).getValue());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		parameters = requestObject.toString();

		try
		{
			resultText = sendRequest("POST","IhaleArama", parameters);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		try
		{
			// Parsing happens outside the request's try, so a network failure and a malformed
			// reply surface as different exceptions.
			JSONArray objectArray = new JSONArray(resultText);
			ihaleler = new IhaleBilgisi[objectArray.length()];

			for (int index = 0; index < ihaleler.length; index++)
			{
				ihaleler[index] = new IhaleBilgisi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}

		return ihaleler;
	}

	/**
	 * Values are encoded and joined as /v1/v2… under IhaleV2, and the single JSON object reply
	 * becomes one IhaleBilgisi. All failures, parse errors included, are printed and rethrown
	 * through one catch.
	 */
	public IhaleBilgisi GetirIhaleByStringIKNV2(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";
		String resultText = "";
		IhaleBilgisi ihale = null;

		for (int i = 0; i < param.size(); i++)
		{
			url += "/" + URLEncoder.encode(param.get(i).getValue(), "UTF-8");
		}

		try
		{
			resultText = sendRequest("GET","IhaleV2", url);
			JSONObject object = new JSONObject(resultText);
			ihale = new IhaleBilgisi(object);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		return ihale;
	}
	
	/**
	 * Parametre olarak gönderilen İhale Kayıdına ait GetirIhaleDokumanListesiByIKN bilgisini döner.
	 * 
	 * @param ihaleKayit
	 * @param kurumId
	 * @return IhaleDokumanBilgiVeSonuc
	 */
	public IhaleDokumanBilgiVeSonuc GetirIhaleDokumanListesiByIKN(String ihaleKayit, String kurumId) throws Exception
	{
		String url = ihaleKayit + "/" + kurumId + "/IhaleDokumanListe";
		String resultText = "";
		IhaleDokumanBilgiVeSonuc ihaleDokumanBilgisiVeSonuc = null;

		try
		{
			resultText = sendRequest("GET",url, "");
			JSONObject result = new JSONObject(resultText);
			ihaleDokumanBilgisiVeSonuc = new IhaleDokumanBilgiVeSonuc(result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return ihaleDokumanBilgisiVeSonuc;
	}


	/**
	 * Gönderilen KamuIhaleKurumu bilgisi doğrultusunda İtirazen Şikayet başvuruları bilgilerini döner
	 * 
	 * @param sikayetBasvurusuSorgula
	 */
	public SikayetBasvurusuSorgulaC GetirItirazenSikayetArama(SikayetBasvurusuSorgulaG sikayetBasvurusuSorgula) throws Exception
	{
		// The fresh instance is used only to call toJson on the caller's object, which supplies
		// the POST body.
		SikayetBasvurusuSorgulaG requestParameter = new SikayetBasvurusuSorgulaG();
		String resultText = "";
		List<BasvuruKarar> basvuruBilgisi = new ArrayList<BasvuruKarar>();
		// Starts as a wrapper around an empty list, so a reply with a different result code still
		// returns a non-null, empty result.
		SikayetBasvurusuSorgulaC sikayetBasvurusu = new SikayetBasvurusuSorgulaC(basvuruBilgisi);

		// Parametreler Class nesnesinden denk gelen Json nesnesine atılıyor.
		JSONObject mobilSikayetBasvurusuRequest = requestParameter.toJson(sikayetBasvurusuSorgula);

		try
		{
			resultText = sendRequest("POST","SikayetBasvuru/Arama", mobilSikayetBasvurusuRequest.toString());

			JSONObject result = new JSONObject(resultText);

			// Only when IslemSonucKodu equals EDV09.000 is SikayetBasvuruListesi read. It is
			// fetched with getString and parsed into a JSONArray, one BasvuruKarar per element. A
			// reply lacking IslemSonucKodu throws a JSONException.
			if (result.getString("IslemSonucKodu").equals("EDV09.000"))
			{
				JSONArray sonucList = new JSONArray(result.getString("SikayetBasvuruListesi"));
				// The list here is the same one the initial result already wraps. Clearing it
				// before filling keeps the entries limited to this reply.
				basvuruBilgisi.clear();

				for (int i = 0; i < sonucList.length(); i++)
				{
					JSONObject object = sonucList.getJSONObject(i);
					BasvuruKarar ihale = new BasvuruKarar(object);
					basvuruBilgisi.add(ihale);
				}

				sikayetBasvurusu = new SikayetBasvurusuSorgulaC(basvuruBilgisi);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return sikayetBasvurusu;
	}

	/**
	 * Gönderilen Kurul Karar ID bilgisi doğrultusunda Kurul Kararlarına byte olarak ulaşımı sağlar.
	 * 
	 * @param param
	 */
	public URLConnection GetirKurulKararPdfStreamByKararId(List<KeyValuePair<String, String>> param) throws UnsupportedEncodingException
	{
		String url = "";
		for (int i = 0; i < param.size(); i++)
			url += URLEncoder.encode(param.get(i).getValue(), "UTF-8");

		try
		{
			return openConnection("GET","KurulKarar/Stream/", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Gönderilen KamuIhaleKurumNumarası ve tutanakNumarası bilgisi doğrultusunda Kurul Kararlarının tutanak ve tasnif bilgilerini
	 * döner.
	 * 
	 * @param param
	 */
	public KurulKararTutanakBilgi GetirKurulKararTutanakByTutanakId(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";
		String resultText = "";

		KurulKararTutanakBilgi tutanakList = null;

		// Dizindeki Değerlerden url'e yazılması gereken format için dizindeki belirtilen sırada değer yazdırıyor.
		for (int i = 0; i < param.size(); i++)
		{
			url += "/" + URLEncoder.encode(param.get(i).getValue(), "UTF-8");
		}

		try
		{
			resultText = sendRequest("GET","KurulKararTutanak", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
		try
		{
			JSONObject tutanakObject = new JSONObject(resultText);
			tutanakList = new KurulKararTutanakBilgi(tutanakObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return tutanakList;
	}

	/**
	 * Güncel Yıla ait Kurul Tutanak Tarihlerini döner.
	 * 
	 * @return TarihBilgi[]
	 */
	public TarihBilgi[] GetirKurulTutanakTarihleri() throws Exception
	{
		String resultText = "";

		TarihBilgi[] tarihList = null;

		try
		{
			resultText = sendRequest("GET","SonYilinKurulTutanakTarihleri", "");

			// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
			JSONArray objectArray = new JSONArray(resultText);
			tarihList = new TarihBilgi[objectArray.length()];

			for (int index = 0; index < tarihList.length; index++)
			{
				tarihList[index] = new TarihBilgi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			tarihList = new TarihBilgi[0];
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return tarihList;
	}

	/**
	 * Mevzuat arama servisinin çağrıması yapılıyor.
	 * 
	 * @param mevzuatAramaParametersi
	 * @return MevzuatAramaC
	 */
	public MevzuatAramaC GetirMevzuatArama(MevzuatAramaG mevzuatAramaParametersi) throws Exception
	{
		MevzuatAramaC mevzuatArama = null;

		String mevzuatAramaParameters = mevzuatAramaParametersi.toJson(mevzuatAramaParametersi).toString();
		String resultText = "";

		// toString yapılan parametleri servise gönderiyoruz.
		try
		{
			resultText = sendRequest("POST","MevzuatArama", mevzuatAramaParameters);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		try
		{
			JSONObject result = new JSONObject(resultText);
			mevzuatArama = new MevzuatAramaC(result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return mevzuatArama;
	}

	/**
	 * Arama sonucunda bulunan mevzuatları bu servisi kullanarak görüntüleyebilirsiniz.
	 * 
	 * @param dokumanId
	 */
	public URLConnection GetirMevzuatStreamByStringDokumanId(String dokumanId)
	{

		String url = "";
		url += dokumanId;

		try
		{
			return openConnection("GET","MevzuatArama/Stream/", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Gönderilen İhale Kayıt Numarasına ait ihale dokümanına stream üzerinden ulaşımı sağlar.
	 * 
	 * @param ihaleKayitNo
	 * @param KamuIhaleKurumuId
	 * @param DokumanId
	 */
	public URLConnection GetirStreamIhaleDokumaniByIKN(String ihaleKayitNo, String KamuIhaleKurumuId, String DokumanId)
	{
		String url = ihaleKayitNo + "/" + KamuIhaleKurumuId + "/" + DokumanId + "/";

		try
		{
			return openConnection("GET",url + "Stream/IhaleDokuman", "");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * İKN bilgisine göre teknik şartname dosyalarının özet bilgilerini döner.
	 * 
	 * @param param
	 */
	public DosyaBilgi[] GetirTeknikSartnameDosyalarOzetByIKN(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";
		String resultText = "";

		DosyaBilgi[] dosyalarbilgisi = null;

		// Dizindeki Değerlerden url'e yazılması gereken format için dizindeki belirtilen sırada değer yazdırıyor.
		for (int i = 0; i < param.size(); i++)
		{
			url += "/" + URLEncoder.encode(param.get(i).getValue(), "UTF-8");
		}

		// Sonuçlar donuyor.
		try
		{
			resultText = sendRequest("GET","TeknikSartname", url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
		try
		{
			JSONArray objectArray = new JSONArray(resultText);
			dosyalarbilgisi = new DosyaBilgi[objectArray.length()];

			for (int index = 0; index < dosyalarbilgisi.length; index++)
			{
				dosyalarbilgisi[index] = new DosyaBilgi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return dosyalarbilgisi;
	}

	/**
	 * Tutar Kriterlerinin Getirilmesini sağlar.
	 */
	public MobilYaklasikMaliyetSinirDegerler GetitrYaklasikMaliyetSinirDegerleri() throws Exception
	{
		String resultText = "";
		MobilYaklasikMaliyetSinirDegerler sinirDegerler = null;

		try
		{
			resultText = sendRequest("GET","SinirDegerler", "");

			// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
			JSONObject object = new JSONObject(resultText);
			sinirDegerler = new MobilYaklasikMaliyetSinirDegerler(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return sinirDegerler;
	}

	/**
	 * İtirazen Şikayet Başvurusunun Detayını Getirir.
	 * 
	 * @param basvuru
	 */
	public SikayetBasvurusuDetayiGetirC SikayetBasvurusuDetayiGetir(SikayetBasvurusuDetayiGetirG basvuru) throws Exception
	{
		// As in the complaint search, this empty instance only serves to call toJson on the
		// caller's request object.
		SikayetBasvurusuDetayiGetirG basvuruParametersi = new SikayetBasvurusuDetayiGetirG();

		// Parametreler Class nesnesinden denk gelen Json nesnesine atılıyor.
		JSONObject basvuruParametresi = basvuruParametersi.toJson(basvuru);
		String resultText = "";
		SikayetBasvurusuDetayiGetirC basvuruDetay = null;

		try
		{
			// Servis çağrısı gerçekleşiyor ve dönen json değer result değişkenine aktarılıyor.
			resultText = sendRequest("POST","SikayetBasvuru/Detay", basvuruParametresi.toString());
			JSONObject result = new JSONObject(resultText);
			basvuruDetay = new SikayetBasvurusuDetayiGetirC(result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return basvuruDetay;
	}

	/**
	 * Sonuç İlanlarının sayısını döner.
	 * 
	 * @param param
	 */
	public SonucIlani SonucIlanlariSayisi(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";
		String resultText = "";

		SonucIlani sonucIlanSayi = null;

		// Dizindeki Değerlerden url'e yazılması gereken format için dizindeki belirtilen sırada değer yazdırıyor.
		for (int i = 0; i < param.size(); i++)
		{
			url += "/" + URLEncoder.encode(param.get(i).getValue(), "UTF-8");
		}

		try
		{
			resultText = sendRequest("GET","SonucIlanlariSayisi", url);

			// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
			JSONObject object = new JSONObject(resultText);
			sonucIlanSayi = new SonucIlani(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return sonucIlanSayi;
	}

	/**
	 * Gelen Kurum Kayıt No bilgisine göre Kurul Gündemini listeleyen servisin çağrılmasını sağlar. Servisten dönen sonuçları list
	 * olarak döndürür.
	 * 
	 * @param param
	 */
	public KurulGundemBilgi[] SorgulaKurulGundemIKNIle(List<KeyValuePair<String, String>> param) throws Exception
	{
		String url = "";
		String resultText = "";

		KurulGundemBilgi[] gundemListe = null;

		// Dizindeki Değerlerden url'e yazılması gereken format için dizindeki belirtilen sırada değer yazdırıyor.
		for (int i = 0; i < param.size(); i++)
		{
			// Path segments come first and the endpoint name last, with an empty prefix passed to
			// sendRequest. For example, values ["5","9"] request 5/9/KurulGundemIKN.
			url += URLEncoder.encode(param.get(i).getValue(), "UTF-8") + "/";
		}

		url += "KurulGundemIKN";

		try
		{
			resultText = sendRequest("GET","", url);

			// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
			JSONArray objectArray = new JSONArray(resultText);
			gundemListe = new KurulGundemBilgi[objectArray.length()];

			for (int index = 0; index < gundemListe.length; index++)
			{
				gundemListe[index] = new KurulGundemBilgi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return gundemListe;
	}

	/**
	 * Gönderilen sorgu parametrelerine göre kurul gündemlerini sorgular ve dönen sonuçları liste olarak döndürür.
	 * 
	 * @param param
	 * @return KurulGundemBilgi[]
	 */
	public KurulGundemBilgi[] SorgulaKurulGundemTarihIle(List<KeyValuePair<String, String>> param) throws Exception
	{
		String resultText = "";
		String parameters = "";
		JSONObject requestObject = new JSONObject();

		KurulGundemBilgi[] gundemListe = null;

		// Dizindeki değerler istek nesnesine ekleniyor.
		for (int i = 0; i < param.size(); i++)
		{
			try
			{
				requestObject.put(param.get(i).getKey(), param.get(i).getValue());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
		
		parameters = requestObject.toString();

		try
		{
			// Sonuç donuyor.
			resultText = sendRequest("POST","KurulGundem", parameters);

			// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
			JSONArray objectArray = new JSONArray(resultText);
			gundemListe = new KurulGundemBilgi[objectArray.length()];

			for (int index = 0; index < gundemListe.length; index++)
			{
				gundemListe[index] = new KurulGundemBilgi(objectArray.getJSONObject(index));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return gundemListe;
	}

	/**
	 * Lütfen Ekap sisteminde kayıtlı olan idari yaptırım sonuç kayıtları servisi ile sorgulayınız.
	 * 
	 * @param yasakliSorgulaRequest
	 */
	public YasakliSorgulaC[] YasakliSorgula(YasakliSorgulaG yasakliSorgulaRequest) throws Exception
	{
		YasakliSorgulaC[] yasaklilar = null;

		String parameters = yasakliSorgulaRequest.toJson(yasakliSorgulaRequest).toString();
		String resultText = "";

		// toString yapılan parametleri servise gönderiyoruz.
		try
		{
			resultText = sendRequest("POST","YasakliSorgula", parameters);

			// sonuc Text parse edilerek dizin tipindeki olayın class nesnesine aktarılıyor.
			JSONObject result = new JSONObject(resultText);

			// Eger donen sonuc yasaklilar olduğuna dair ekapws hata vermediyse
			if (!result.getString("IslemSonucKodu").equals("EDV09.002"))
			{
				// YasakliBilgisi is read with getString and parsed into a JSONArray, giving one
				// YasakliSorgulaC per element in the server's order. If the field is absent under
				// any other code, a JSONException is thrown.
				JSONArray yasaklilarBilgisi = new JSONArray(result.getString("YasakliBilgisi"));
				yasaklilar = new YasakliSorgulaC[yasaklilarBilgisi.length()];

				for (int i = 0; i < yasaklilarBilgisi.length(); i++)
				{
					yasaklilar[i] = new YasakliSorgulaC(yasaklilarBilgisi.getJSONObject(i));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}

		return yasaklilar;
	}

}
