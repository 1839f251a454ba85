/*
 * Holds enums that each map a named option to a fixed integer code, read through value(). Codes
 * are declared explicitly rather than taken from ordinal(), so some enums start at 0, one starts
 * at -1, and several have gaps. Only IhaleTiheTarihiOpsiyon and IhaleTipi offer a lookup from code
 * back to constant, and both return null for an unknown code.
 */
package com.zentanix.androidekap;

public class Types {

    /**
     * Codes 0 and 1 pick between search by date and search by number.
     */
    public enum KurulKararAramaTuru {
        KurulKararTarihIleArama(0),
        KurulKararIknIleArama(1);

        /**
         * Every enum below repeats this pattern: a private final code set by the constructor and
         * exposed only through value().
         */
        private final int Deger;

        KurulKararAramaTuru(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }

    /**
     * Codes start at 1, so 0 matches no operator.
     */
    public enum GsmEnum {
        Turkcell(1),
        Avea(2),
        Vodafone(3);
        private final  int Deger;

        GsmEnum(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    public enum AjandaKayitTipleri{
        GenelDuyurular(1),
        OzelDuyurular(2),
        IzlenenIhaleler(3);

        private final int Deger;

        AjandaKayitTipleri(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * No constant uses code 1; the codes are 0, 2, 3 and 4.
     */
    public enum BildirimTurleri{
        BildirimIstemiyorum(0),
        ePostaAdresine(2),
        faxNumarasinaBildirim(3),
        EkapUzerinden(4);

        private final int Deger;

        BildirimTurleri(int deger) {
            this.Deger = deger;
        }
        public int value() {
            return Deger;
        }
    }

    /**
     * The codes run from 0 to 18 without gaps in declaration order, so value() equals ordinal()
     * for every constant here.
     */
    public enum SideMenuEnums {
        Login(0),
        DosyaIndir(1),
        IhaleArama(2),
        KikBultenler(3),
        KurulKararTutanak(4),
        ItirazenSikayetSorgulama(5),
        YasakliSorgulama(6),
        MevzuatArama(7),
        Hakkinda(8),
        KullaniciAdi(9),
        IndirilenDokumanlar(10),
        GuvenliCikis(11),
        Title(12),
        TutanakSorgulama(13),
        yakalasikMaliyet(14),
        Haberler(15),
        Ajanda(16),
        Tebligatlar(17),
        Bildirimler(18);

        private final int Deger;

        SideMenuEnums(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * The codes 0 to 3 follow declaration order.
     */
    public enum IhaleTarihiOpsiyon {
        BugunIhalesiYapilacak(0),
        BugunIlanaCikan(1),
        TarihAraligi(2),
        BugundenItibaren(3);

        private final int Deger;

        IhaleTarihiOpsiyon(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }

        /**
         * Scans values() in order and returns the first match. Any code outside 0 to 3, for
         * example 5, gives null, so callers must handle a null result.
         */
        public static IhaleTarihiOpsiyon GetEnumByValue(int deger) {
            for (IhaleTarihiOpsiyon i : IhaleTarihiOpsiyon.values()) {
                if (deger == i.Deger)
                    return i;
            }
            return null;
        }
    }
    /**
     * The codes skip 14 and 17, so value() cannot stand in for ordinal(); SONUC_ILAN_YAYIN is 15
     * but sits at ordinal 14.
     */
    public enum IhaleDurum {
        TUMU(0),
        IHALE_ONAY_VERILMEMIS(1),
        ILANDA_ISTEKLI_KATILIMINA_ACIK(2),
        TEKLIF_DEGERLENDIRME_DURUMUNDA(3),
        TEKLIF_DEGERLENDIRME_TAMAMLANMIS(4),
        SOZLESME_IMZALANMIS(5),
        IPTAL_EDILMIS(6),
        ILAN_KIK_GONDERILDI(7),
        ILAN_KIK_INCELEME(8),
        ILAN_KIK_ONAY(9),
        ILAN_KIK_IADE(10),
        ILAN_SEVK_ISLEM_GONDERILDI(11),
        ILAN_YAYINA_HAZIR(12),
        ILANDAN_ONCE_IPTAL_EDILMIS(13),
        SONUC_ILAN_YAYIN(15),
        IHALE_ONAYI_VERILMIS(16),
        ON_ILAN_YAYINLANMIS(18),
        ON_ILAN_YAYINLANMAYA_HAZIR(19);

        private final int Deger;

        IhaleDurum(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * The codes 0 to 2 choose how the entered words are matched.
     */
    public enum IhaleBilgiSecim {
        GirdigimGibi(0),
        KelimelerinHepsi(1),
        KelimelerinHerhangiBiri(2);

        private final int Deger;

        IhaleBilgiSecim(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    public enum IhaleBilgiOpsiyon {
        IhaleAdinda(0),
        IhaleAciklamasinda(1),
        IhtiyacKalemlerinde(2);

        private final int Deger;

        IhaleBilgiOpsiyon(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * Codes 4 and 5 have no constant; Tasarim_Yarismasi jumps to 6.
     */
    public enum IhaleKapsamVatandasArama {
        TUMU(0),
        Normal(1),
        Istisna(2),
        KapsamDisi(3),
        Tasarim_Yarismasi(6);

        private final int Deger;

        IhaleKapsamVatandasArama(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    public enum IhaleTipi {
        /**
         * The catch-all option uses -1, so 0 matches no constant.
         */
        TumIhaleTipleri(-1),

        Mal(1),
        Yapim(2),
        Hizmet(3),
        Danismanlik(4),

        /**
         * The subtypes use the block 61 to 67, which leaves codes 5 to 60 unused.
         */
        MIMARI(61),
        MUHENDISLIK(62),
        SEHIR_BOLGE_PLANLAMA(63),
        PEYZAJ(64),
        KENTSEL_TASARIM(65),
        GUZEL_SANAT(66),
        FIKIR_YARISMASI(67);

        private final int Deger;

        IhaleTipi(int deger) {
            this.Deger = deger;
        }

        /**
         * A linear scan over values(), which allocates a new array on each call. fromValue(-1)
         * gives TumIhaleTipleri, while fromValue(5) gives null.
         */
        public static IhaleTipi fromValue(int deger) {
            for (IhaleTipi type : IhaleTipi.values()) {

                if (type.Deger == deger) {
                    return type;
                }
            }
            return null;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * Codes 0 to 2 select search by number, by details, or by keyword.
     */
    public enum IhaleAramaTuru {
        IKNIleArama(0),
        IhaleBilgileriIleArama(1),
        KelimeIleArama(2);

        private final int Deger;

        IhaleAramaTuru(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * Code 0 means display the document and code 1 means mail it.
     */
    public enum DokumanGostermeTurleri {
        Goruntule(0),
        MailGonder(1);

        private final int Deger;

        DokumanGostermeTurleri(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * A two-way flag with code 0 for under the size limit and code 1 for over it.
     */
    public enum IhaleDokumaniYuzMBUzerimi {
        YuzMBAlti(0),
        YuzMBUstu(1);
        private final int Deger;

        IhaleDokumaniYuzMBUzerimi(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * The codes jump from 3 to 40 and 50, so only these six values are defined.
     */
    public enum IhaleUsulKapsamDisi {
        TUMU(0),
        ACIK(1),
        BELLI(2),
        PAZARLIK(3),
        TASARIM_YAR(40),
        DIGER(50);
        private final int Deger;

        IhaleUsulKapsamDisi(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * The Pazarlik variants take the block 31 to 36; codes 4 to 30 have no constant.
     */
    public enum VatandasIhaleAramaIhaleUsul {
        TUMU(0),
        Acik(1),
        Belli(2),
        Pazarlik(3),

        Pazarlik21A(31),
        Pazarlik21B(32),
        Pazarlik21C(33),
        Pazarlik21D(34),
        Pazarlik21E(35),
        Pazarlik21F (36);

        private final int Deger;

        VatandasIhaleAramaIhaleUsul(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
    /**
     * After TUMU at 0, the codes run without gaps from 10 to 30, skip 31, and end with 32, 33 and
     * 34.
     */
    public enum VatandasIhaleAramaIhaleUsulIstisna {
        TUMU(0),
        ISTISNA3A(10),
        ISTISNA3B(11),
        ISTISNA3C(12),
        ISTISNA3D(13),
        ISTISNA3E(14),
        ISTISNA3F(15),
        ISTISNA3G(16),
        ISTISNA3H(17),
        ISTISNA3I(18),
        ISTISNA3J(19),
        ISTISNA3K79(20),
        ISTISNA3K9(21),
        ISTISNA3L(22),
        ISTISNA3M(23),
        ISTISNA3N(24),
        ISTISNA3G4964M1(25),
        ISTISNAKIKGM(26),
        ISTISNA3O(27),
        ISTISNA3P(28),
        ISTISNA3R(29),
        ISTISNA3S(30),
        ISTISNA3T(32),
        ISTISNAKIKGM16(33),
        ISTISNA3U(34);

        private final int Deger;

        VatandasIhaleAramaIhaleUsulIstisna(int deger) {
            this.Deger = deger;
        }

        public int value() {
            return Deger;
        }
    }
}
