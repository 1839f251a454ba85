/*
 * Checks MobilCihazBilgiServisi against the local EKAP server that EkapSunucu.baslat starts. Each
 * test builds its expected values from veri.json and compares them with what the service returns
 * for the same query. setUp restarts the server and reloads the data before every test. The
 * helpers liste, bul, ihale, ilanlar and say filter that JSON, and cift builds the key/value
 * parameter lists the service methods take. Downloaded streams are read fully through oku and
 * okuAkis, and pdfMetni turns PDFs into text so the tests can search them for IKNs, decision
 * numbers or dates.
 */
package com.zentanix.androidekap;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zentanix.androidekap.dto.BasvuruKarar;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.BultenDosyaBilgi;
import com.zentanix.androidekap.dto.DosyaBilgi;
import com.zentanix.androidekap.dto.IhaleBilgisi;
import com.zentanix.androidekap.dto.IhaleDokumanBilgiVeSonuc;
import com.zentanix.androidekap.dto.IlanBilgisi;
import com.zentanix.androidekap.dto.KurulGundemBilgi;
import com.zentanix.androidekap.dto.KurulKararTutanakBilgi;
import com.zentanix.androidekap.dto.MevzuatAramaC;
import com.zentanix.androidekap.dto.MevzuatAramaG;
import com.zentanix.androidekap.dto.MobilYaklasikMaliyetSinirDegerler;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirC;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirG;
import com.zentanix.androidekap.dto.SikayetBasvurusuSorgulaG;
import com.zentanix.androidekap.dto.TarihBilgi;
import com.zentanix.androidekap.dto.YasakliSorgulaC;
import com.zentanix.androidekap.dto.YasakliSorgulaG;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ekapstub.EkapSunucu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MobilCihazBilgiServisi against the EKAP stand-in, as the screens call it; expected values come from stubs/ekap/veri.json, its dates moved as the stand-in moves them. */
@RunWith(RobolectricTestRunner.class)
public class MobilCihazBilgiServisiTest {
    /**
     * Lowercasing with the Turkish locale maps "I" to dotless "ı" and "İ" to "i". The expected
     * match counts in mevzuat and yasakliSorgulama are computed under this rule.
     */
    private static final Locale TR = new Locale("tr", "TR");
    private final MobilCihazBilgiServisi servis = new MobilCihazBilgiServisi();
    private JSONObject veri;

    @Before
    public void setUp() throws Exception {
        EkapSunucu.baslat();
        // The raw JSON text goes through Ortam.kaydir before parsing, so its dates are shifted by
        // the same days as the server's data. Without this, the meeting dates, notice dates and
        // Resmi Gazete dates compared below would not match.
        veri = new JSONObject(Ortam.kaydir(new String(Files.readAllBytes(Paths.get("stubs/ekap/veri.json")), StandardCharsets.UTF_8)));
    }

    @Test
    public void ihaleAramaVeDetaylar() throws Exception {
        List<String> beklenen = new ArrayList<>();
        // Expected tenders are those with IlKod 6 and Kapsam 1, mirroring the ilKod "6" and
        // yasaKapsam "1" parameters of the query.
        for (JSONObject t : liste("Ihaleler")) if (t.getInt("IlKod") == 6 && t.getInt("Kapsam") == 1) beklenen.add(t.getString("IKN"));
        // Reverse natural string order mirrors the query's orderBy "IKN Desc". assertEquals on the
        // two lists then checks both membership and order.
        Collections.sort(beklenen, Collections.<String>reverseOrder());
        IhaleBilgisi[] bulunan = servis.GetirIhaleArama(cift("iknYili", "0", "iknSayi", "0", "ihaleTuru", "-1", "ihaleTarihiBaslangic", "", "ihaleTarihiBitis", "",
                "ilanTarihiBaslangic", "", "ilanTarihiBitis", "", "ilKod", "6", "icerik", "", "ihaleBilgiSecim", "0", "ihaleBilgiOpsiyon", "2", "aramaTuru", "1",
                "ihaleUsulu", "0", "ihaleDurumu", "0", "orderBy", "IKN Desc", "yasaKapsam", "1"));
        List<String> ikn = new ArrayList<>();
        for (IhaleBilgisi i : bulunan) ikn.add(i.getIKN());
        assertEquals(beklenen, ikn);

        JSONObject yarisma = null;
        // Keeps the last tender whose IhaleTipi is above 60. If there is none, yarisma stays null
        // and the split below throws.
        for (JSONObject t : liste("Ihaleler")) if (t.getInt("IhaleTipi") > 60) yarisma = t;
        // An IKN has the form year/number, so "2026/5" splits into year "2026" at index 0 and
        // number "5" at index 1.
        String[] yk = yarisma.getString("IKN").split("/");
        IhaleBilgisi[] iknIle = servis.GetirIhaleArama(cift("iknYili", yk[0], "iknSayi", yk[1], "ihaleTuru", "-1", "ilKod", "0", "icerik", "", "aramaTuru", "0", "ihaleUsulu", "0", "ihaleDurumu", "0", "orderBy", ""));
        // With the year and number given and every other filter neutral ("-1", "0" or empty),
        // exactly one record must come back.
        assertEquals(1, iknIle.length);
        assertEquals(yarisma.getInt("IhaleTipi"), iknIle[0].getIhaleTipi());

        JSONObject t = liste("Ihaleler").get(0);
        String[] p = t.getString("IKN").split("/");
        IhaleBilgisi detay = servis.GetirIhaleByStringIKNV2(cift("iknYili", p[0], "iknSayi", p[1]));
        assertEquals(t.getString("IhaleAdi"), detay.getIhaleAdi());
        assertEquals(t.getString("IdareIlAdi"), detay.getIdareIlAdi());
        // The number of correction notices must equal the count of Ilanlar entries whose Tur is
        // "Duzeltme".
        assertEquals(say(t.getJSONArray("Ilanlar"), "Duzeltme"), detay.getDuzeltmeIlanlari().size());

        DosyaBilgi[] teknik = servis.GetirTeknikSartnameDosyalarOzetByIKN(cift("iknYili", p[0], "iknSayi", p[1]));
        assertEquals(t.getJSONArray("TeknikSartnameler").length(), teknik.length);
        // The returned file name is split on "}_", and the piece at index 3 must equal the Ad of
        // the first technical specification.
        assertEquals(t.getJSONArray("TeknikSartnameler").getJSONObject(0).getString("Ad"), teknik[0].getDosyaAdi().split("\\}_")[3]);

        IhaleDokumanBilgiVeSonuc dokumanlar = servis.GetirIhaleDokumanListesiByIKN(p[0], p[1]);
        assertTrue(dokumanlar.getSonuc().isSonuc());
        assertEquals(t.getJSONArray("Dokumanlar").length(), dokumanlar.getDokumanlar().size());
        // Comparing index 1 requires at least two documents and checks that the service keeps the
        // JSON order.
        assertEquals(t.getJSONArray("Dokumanlar").getJSONObject(1).getString("Aciklama"), dokumanlar.getDokumanlar().get(1).getAciklama());
        assertTrue(servis.GetirIdariSartnameIndirilebilirMi(p[0], p[1]).isSonuc());

        JSONObject sonuclu = null;
        // Takes the last tender with more than one "Sonuc" notice, so that a second page of size
        // one exists.
        for (JSONObject x : liste("Ihaleler")) if (say(x.getJSONArray("Ilanlar"), "Sonuc") > 1) sonuclu = x;
        String[] s = sonuclu.getString("IKN").split("/");
        assertEquals(say(sonuclu.getJSONArray("Ilanlar"), "Sonuc"), servis.SonucIlanlariSayisi(cift("iknYili", s[0], "iknSayi", s[1])).getSonucIlaniSayisi());
        // With pageSize 1 and pageNumber 2, the single returned notice must be the second "Sonuc"
        // entry in JSON order, which is index 1 of ilanlar.
        IlanBilgisi[] ikinciSayfa = servis.GetirBelirliSayidaAktifSonucIlanlariByIKN(cift("iknYili", s[0], "iknSayi", s[1], "pageSize", "1", "pageNumber", "2"));
        JSONObject ikinciSonuc = ilanlar(sonuclu, "Sonuc").get(1);
        assertEquals(1, ikinciSayfa.length);
        assertEquals(ikinciSonuc.getString("Tarih"), ikinciSayfa[0].getIlanTarihi());
        // The notice XML must name the winner recorded for that result notice.
        assertTrue(ikinciSayfa[0].getIlanXml().contains(ikinciSonuc.getString("Kazanan")));
    }

    @Test
    public void kurulKararlari() throws Exception {
        // The reverse-ordered TreeSet drops duplicate meeting dates and puts the greatest string
        // first.
        TreeSet<String> gunler = new TreeSet<>(Collections.<String>reverseOrder());
        for (JSONObject k : liste("KurulKararlari")) gunler.add(k.getString("ToplantiTarihi"));
        List<String> sonYil = new ArrayList<>();
        // Keeps every date whose first four characters equal those of the greatest date. The
        // service is expected to return exactly these, in the same descending order.
        for (String g : gunler) if (g.startsWith(gunler.first().substring(0, 4))) sonYil.add(g);
        TarihBilgi[] tarihler = servis.GetirKurulTutanakTarihleri();
        List<String> gelen = new ArrayList<>();
        for (TarihBilgi tb : tarihler) gelen.add(tb.getTarih());
        assertEquals(sonYil, gelen);

        // Queries the agenda for the first date the service returned.
        KurulGundemBilgi[] gundem = servis.SorgulaKurulGundemTarihIle(cift("gundemTarihi", tarihler[0].getTarih()));
        List<JSONObject> oGun = new ArrayList<>();
        for (JSONObject k : liste("KurulKararlari")) if (k.getString("ToplantiTarihi").equals(tarihler[0].getTarih())) oGun.add(k);
        assertEquals(oGun.size(), gundem.length);
        // The first agenda item must match the first decision of that day in JSON order. The
        // tender name is resolved through its IKN.
        assertEquals(oGun.get(0).getString("Sikayetci"), gundem[0].getBasvuran());
        assertEquals(ihale(oGun.get(0).getString("IKN")).getString("IhaleAdi"), gundem[0].getIhaleAdi());

        String[] p = oGun.get(0).getString("IKN").split("/");
        int ayniIhale = 0;
        for (JSONObject k : liste("KurulKararlari")) if (k.getString("IKN").equals(oGun.get(0).getString("IKN"))) ayniIhale++;
        // This query passes the IKN year under "IKN" and the number under "Sayi". It counts
        // decisions for that tender across all meeting dates, not just the one day.
        assertEquals(ayniIhale, servis.SorgulaKurulGundemIKNIle(cift("IKN", p[0], "Sayi", p[1])).length);

        // The agenda item's GundemId serves as the tutanakId for fetching the minutes.
        KurulKararTutanakBilgi tutanak = servis.GetirKurulKararTutanakByTutanakId(cift("tutanakId", gundem[0].getGundemId()));
        assertEquals(oGun.get(0).getString("KararNo"), tutanak.getKararNo());
        assertEquals(oGun.get(0).getString("Karar"), tutanak.getKarar());
        assertEquals(ihale(oGun.get(0).getString("IKN")).getString("IdareAdi"), tutanak.getIhaleyiYapanIdare());
        // The PDF fetched by the minutes' KararId must contain the decision number somewhere in
        // its text.
        assertTrue(pdfMetni(oku(servis.GetirKurulKararPdfStreamByKararId(cift("tutanakId", tutanak.getKararId())))).contains(tutanak.getKararNo()));
    }

    @Test
    public void itirazenSikayetler() throws Exception {
        JSONObject ilk = liste("Sikayetler").get(0);
        String[] p = ilk.getString("IKN").split("/");
        // SikayetBasvurusuSorgulaG takes the IKN year and number as separate strings.
        List<BasvuruKarar> liste = servis.GetirItirazenSikayetArama(new SikayetBasvurusuSorgulaG(p[0], p[1])).getSikayetBasvuruListesi();
        int beklenen = 0;
        for (JSONObject s : liste("Sikayetler")) if (s.getString("IKN").equals(ilk.getString("IKN"))) beklenen++;
        assertEquals(beklenen, liste.size());
        assertEquals(ilk.getString("Sikayetci"), liste.get(0).getSikayetciBasvuran());
        JSONArray asamalar = ilk.getJSONArray("Asamalar");
        // The decision reported for an application is the KurulKararId of its last stage in
        // Asamalar.
        String sonKarar = asamalar.getJSONObject(asamalar.length() - 1).getString("KurulKararId");
        assertEquals(sonKarar, liste.get(0).getKararId());
        // The decision number is resolved by looking up that KararId among KurulKararlari.
        assertEquals(bul("KurulKararlari", "KararId", sonKarar).getString("KararNo"), liste.get(0).getKararNo());
        // An IKN with no complaints yields an empty list rather than null.
        assertTrue(servis.GetirItirazenSikayetArama(new SikayetBasvurusuSorgulaG("2020", "1")).getSikayetBasvuruListesi().isEmpty());

        SikayetBasvurusuDetayiGetirC detay = servis.SikayetBasvurusuDetayiGetir(new SikayetBasvurusuDetayiGetirG(liste.get(0).getSikayetBasvuruId()));
        // The detail carries one process entry and one decision file name per stage.
        assertEquals(asamalar.length(), detay.getKurulKararSurecBilgileri().size());
        assertEquals(asamalar.getJSONObject(0).getString("IncelemeTuru"), detay.getKurulKararSurecBilgileri().get(0).getIncelemeTuru());
        assertEquals(asamalar.length(), detay.getKurulKararDosyaAdi().size());
        assertEquals(ilk.getString("EvrakNo"), detay.getBasvuruBilgileri().getEvrakNo());
        assertEquals(ihale(ilk.getString("IKN")).getString("IhaleAdi"), detay.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleAdi());
    }

    @Test
    public void mevzuat() throws Exception {
        List<JSONObject> uyan = new ArrayList<>();
        // A record matches when its title, a space and its summary, lowercased, contain
        // "yönetmeliği". The query uses the capitalised form, so the search is expected to ignore
        // case.
        for (JSONObject m : liste("Mevzuat")) if ((m.getString("DokumanBaslik") + " " + m.getString("Ozet")).toLowerCase(TR).contains("yönetmeliği")) uyan.add(m);
        // The two calls differ only in the last argument. The first result of each is compared
        // with the first and second matches, which fixes one record per call.
        MevzuatAramaC ilkSayfa = servis.GetirMevzuatArama(new MevzuatAramaG("Yönetmeliği", 1, 1));
        MevzuatAramaC ikinciSayfa = servis.GetirMevzuatArama(new MevzuatAramaG("Yönetmeliği", 1, 2));
        assertEquals(uyan.size(), ilkSayfa.getToplamKayitSayisi());
        assertEquals(uyan.get(0).getString("DokumanBaslik"), ilkSayfa.getMevzuatSonucListesi().get(0).getDokumanBaslik());
        assertEquals(uyan.get(1).getString("DokumanBaslik"), ikinciSayfa.getMevzuatSonucListesi().get(0).getDokumanBaslik());
        // A search with no matches reports the result code "EDV09.002".
        assertEquals("EDV09.002", servis.GetirMevzuatArama(new MevzuatAramaG("olmayan kelime", 10, 1)).getIslemSonucKodu());
        String pdf = pdfMetni(oku(servis.GetirMevzuatStreamByStringDokumanId(ilkSayfa.getMevzuatSonucListesi().get(0).getDokumanID())));
        // The downloaded regulation PDF must contain the shifted Resmi Gazete date of the first
        // match.
        assertTrue(pdf.contains(uyan.get(0).getString("ResmiGazeteTarih")));
    }

    @Test
    public void yasakliSorgulama() throws Exception {
        int ornek = 0;
        // Counts the names that contain "örnek" after Turkish lowercasing; the name search must
        // return that many records.
        for (JSONObject y : liste("Yasaklilar")) if (y.getString("YasaklananAdSoyadFirmaAdi").toLowerCase(TR).contains("örnek")) ornek++;
        assertEquals(ornek, servis.YasakliSorgula(new YasakliSorgulaG("örnek", "", "")).length);
        // optString gives "" for a missing field, so this finds the first record whose tax number
        // is empty or absent. That record is then searched by TCKN.
        JSONObject kisi = bul("Yasaklilar", "YasaklananVergiNo", "");
        YasakliSorgulaC[] tc = servis.YasakliSorgula(new YasakliSorgulaG("", kisi.getString("YasaklananTckn"), ""));
        assertEquals(1, tc.length);
        assertEquals(kisi.getString("YasaklananAdSoyadFirmaAdi"), tc[0].getYasakliBilgisi().getYasaklananAdSoyadFirmaAdi());
        // For this record the administration field comes back as "-".
        assertEquals("-", tc[0].getYasakliBilgisi().getIhaleyiYapanIdare());
        // A name with no match returns null, unlike the complaint search above, which returns an
        // empty list.
        assertNull(servis.YasakliSorgula(new YasakliSorgulaG("Kayıtsız Firma", "", "")));
    }

    @Test
    public void bultenlerVeDosyalar() throws Exception {
        BultenDosyaBilgi[] bultenler = servis.GetirGunlukBultenlerVeSonucListesi();
        JSONArray b = veri.getJSONArray("Bultenler");
        // Bulletins must arrive in JSON order. The loop compares tender types index by index and
        // keeps the last bulletin marked as a result list.
        assertEquals(b.length(), bultenler.length);
        BultenDosyaBilgi sonuc = null;
        for (int i = 0; i < b.length(); i++) {
            assertEquals(b.getJSONObject(i).getInt("IhaleTipi"), bultenler[i].getihaleTipi());
            if (bultenler[i].getSonucMu()) sonuc = bultenler[i];
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(oku(servis.GetirGunlukBultenStreamByStringIhaleTipiVeSonucTipi(
                cift("ihaleTipi", String.valueOf(sonuc.getihaleTipi()), "ihaleTipi", "1")))));
        ZipEntry giris = zip.getNextEntry();
        // The first zip entry is named like the bulletin file, with ".zip" replaced by ".pdf".
        assertEquals(sonuc.getBultenDosyaAdi().replace(".zip", ".pdf"), giris.getName());
        // okuAkis reads from the ZipInputStream only up to the end of the current entry.
        String bulten = pdfMetni(okuAkis(zip));
        // For every tender, its IKN appears in the bulletin text exactly when its type matches the
        // bulletin's and it has at least one "Sonuc" notice. This checks exclusion as well as
        // inclusion.
        for (JSONObject t : liste("Ihaleler"))
            assertEquals(t.getInt("IhaleTipi") == sonuc.getihaleTipi() && say(t.getJSONArray("Ilanlar"), "Sonuc") > 0, bulten.contains(t.getString("IKN")));

        JSONObject t = liste("Ihaleler").get(0);
        String[] p = t.getString("IKN").split("/");
        DosyaBilgi[] teknik = servis.GetirTeknikSartnameDosyalarOzetByIKN(cift("iknYili", p[0], "iknSayi", p[1]));
        // Uses the second technical file, so at least two are needed. The downloaded byte count
        // must equal the size the summary reported.
        byte[] dosya = oku(servis.GetirDosyaStreamByIdAndIKN(cift("iknYili", p[0], "iknSayi", p[1], "dosyaId", String.valueOf(teknik[1].getDosyaId()))));
        assertEquals(teknik[1].getLong_boyut(), dosya.length);
        assertTrue(pdfMetni(dosya).contains(t.getString("IKN")));
        IhaleDokumanBilgiVeSonuc dokumanlar = servis.GetirIhaleDokumanListesiByIKN(p[0], p[1]);
        byte[] dokuman = oku(servis.GetirStreamIhaleDokumaniByIKN(p[0], p[1], dokumanlar.getDokumanlar().get(0).getId()));
        assertEquals(dokumanlar.getDokumanlar().get(0).getBoyut(), dokuman.length);
        // The administrative specification is decoded as ISO-8859-9 so that Turkish letters in the
        // tender name and place compare correctly.
        String idari = new String(oku(servis.GetirIdariSartnameStream(t.getString("IKN"))), "ISO-8859-9");
        assertTrue(idari.contains(t.getString("IhaleAdi")));
        assertTrue(idari.contains(t.getString("IhaleYer")));
    }

    @Test
    public void sinirDegerlerSurumVeCaptcha() throws Exception {
        JSONObject d = veri.getJSONObject("SinirDegerler");
        MobilYaklasikMaliyetSinirDegerler s = servis.GetitrYaklasikMaliyetSinirDegerleri();
        assertTrue(s.getSonuc().isSonuc());
        // The result message must begin with the year given in SinirDegerler.
        assertTrue(s.getSonuc().getMesaj().startsWith(d.getString("Yil")));
        // The five limits are compared as arrays in a fixed order, so a mismatch in any one fails
        // the assertion.
        assertArrayEquals(new long[]{d.getLong("Sikayet_1"), d.getLong("Sikayet_3"), d.getLong("Sikayet_4_Bedel"), d.getLong("EsikDeger_Madde13Orta"), d.getLong("EsikDeger_Madde8Yapim")},
                new long[]{s.getSikayet_1(), s.getSikayet_3(), s.getSikayet_4_Bedel(), s.getEsikDeger_Madde13Orta(), s.getEsikDeger_Madde8Yapim()});

        // The version stored in veri.json is accepted, while "0.1" is rejected.
        assertTrue(servis.CheckClientVersion(cift("Version", veri.getString("Versiyon"), "Platform", "AndroidApp")).isSonuc());
        assertFalse(servis.CheckClientVersion(cift("Version", "0.1", "Platform", "AndroidApp")).isSonuc());

        // The message of the captcha result is used as the correct answer. Appending "9" makes a
        // wrong answer, and that wrong try does not stop the correct one from passing. Submitting
        // the same correct answer again is rejected, so each code is accepted only once.
        BoolResult captcha = servis.GetirCaptchaImg();
        assertFalse(servis.CaptchaDogrulama(captcha.getMesaj() + "9").isSonuc());
        assertTrue(servis.CaptchaDogrulama(captcha.getMesaj()).isSonuc());
        assertFalse(servis.CaptchaDogrulama(captcha.getMesaj()).isSonuc());
    }

    /**
     * getJSONArray throws if the key is missing.
     */
    private List<JSONObject> liste(String ad) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < veri.getJSONArray(ad).length(); i++) l.add(veri.getJSONArray(ad).getJSONObject(i));
        return l;
    }

    private JSONObject bul(String ad, String alan, String deger) throws Exception {
        // Returns the first match or null. Because optString yields "" for absent fields,
        // searching for "" also matches records that lack the field.
        for (JSONObject o : liste(ad)) if (o.optString(alan).equals(deger)) return o;
        return null;
    }

    private JSONObject ihale(String ikn) throws Exception { return bul("Ihaleler", "IKN", ikn); }

    private static List<JSONObject> ilanlar(JSONObject t, String tur) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < t.getJSONArray("Ilanlar").length(); i++)
            if (t.getJSONArray("Ilanlar").getJSONObject(i).getString("Tur").equals(tur)) l.add(t.getJSONArray("Ilanlar").getJSONObject(i));
        return l;
    }

    private static int say(JSONArray ilanlar, String tur) throws Exception {
        int n = 0;
        for (int i = 0; i < ilanlar.length(); i++) if (ilanlar.getJSONObject(i).getString("Tur").equals(tur)) n++;
        return n;
    }

    /**
     * Consecutive arguments become key/value pairs; for example, cift("a","1","b","2") gives
     * (a,1),(b,2). An odd count throws on the last key.
     */
    private static List<KeyValuePair<String, String>> cift(String... kv) {
        List<KeyValuePair<String, String>> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) l.add(new KeyValuePair<>(kv[i], kv[i + 1]));
        return l;
    }

    private static byte[] oku(URLConnection c) throws Exception { return okuAkis(c.getInputStream()); }

    private static byte[] okuAkis(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] t = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(t)) > 0; ) b.write(t, 0, n);
        return b.toByteArray();
    }

    private static String pdfMetni(byte[] pdf) throws Exception {
        PdfReader r = new PdfReader(pdf);
        StringBuilder b = new StringBuilder();
        // PdfReader numbers pages from 1. Page texts are joined with no separator, so a searched
        // string could also match across a page boundary.
        for (int i = 1; i <= r.getNumberOfPages(); i++) b.append(new PdfTextExtractor(r).getTextFromPage(i));
        return b.toString();
    }
}
